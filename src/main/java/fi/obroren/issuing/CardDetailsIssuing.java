/*
 * Shows the details of one card, selected by the card_number intent extra and looked up in the
 * application's card list. onCreate calls loadCardDetails, which binds the views, fills in credit
 * figures and card data, and wires the lock, PIN, CVV and purchases actions. A successful response
 * to request 24 runs loadCardDetails again to refresh the screen. When request 14 returns
 * RESULT_OK, the sensitive data screen opens for the same card, and timeout and network statuses
 * only show a toast.
 */
package fi.obroren.issuing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.base.ActionClickListener;
import app.base.CardActionClickListener;
import app.base.CardPinPromptClickListener;
import app.base.IssuingBaseActivity;
import app.http.ApiResult;
import app.http.ResponseCallback;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.widget.CompanyAvailableLimitView;
import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

import java.text.SimpleDateFormat;

public class CardDetailsIssuing extends IssuingBaseActivity implements ResponseCallback {

    public static final int DEFAULT_RESULT_CODE = RESULT_CANCELED;
    /**
     * Read from the intent on each loadCardDetails call; it must be non-null because it is
     * compared against every card.
     */
    public String cardNumber = null;
    public Card card;

    public TextView nameView;
    public LinearLayout jointTypeRow;
    public TextView creditLabelView;

    public TextView disposableView;
    public TextView usedCreditView;
    public TextView creditLimitView;
    public ProgressBar progressBar;
    public TextView cardNumberView;
    public TextView cardTypeView;
    public TextView companyNameView;
    public TextView businessIdView;
    public TextView temporaryLockView;
    public Button showPinButton;
    public Button showCvvButton;
    public LinearLayout purchasesListView;

    public TextView additionalInfoView;
    public CompanyAvailableLimitView availableLimitView;

    /**
     * A single listener instance for the CVV button, reused on each reload.
     */
    public final CardActionClickListener cvvClickListener =
            new CardActionClickListener(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuing_card_details);

        showSpinner();
        // application must be assigned before loadCardDetails reads the card list from it.
        application = (IssuingApplication) getApplication();
        setupHeader(getResources().getString(R.string.aa_card_details));
        loadCardDetails();

        lockDrawerHideIcon();
    }

    public final void loadCardDetails() {
        // Views are looked up again on every call, because loadCardDetails also serves as the
        // refresh after request 24.
        nameView = findViewById(R.id.card_details_name);
        jointTypeRow = findViewById(R.id.card_joint_type_row);
        creditLabelView = findViewById(R.id.card_details_credit_disposable_label);
        disposableView = findViewById(R.id.card_details_credit_disposable);
        usedCreditView = findViewById(R.id.card_details_credit_used);
        creditLimitView = findViewById(R.id.card_details_credit_limit);
        progressBar = findViewById(R.id.progress_bar);
        cardNumberView = findViewById(R.id.card_details_number_value);
        cardTypeView = findViewById(R.id.card_details_type_value);
        companyNameView = findViewById(R.id.card_details_company_name_value);
        businessIdView = findViewById(R.id.card_details_business_id_value);
        temporaryLockView = findViewById(R.id.card_temporary_lock);
        showPinButton = findViewById(R.id.show_card_pin_btn);
        showCvvButton = findViewById(R.id.show_card_cvv_btn);
        purchasesListView = findViewById(R.id.card_puchases_list);

        additionalInfoView = findViewById(R.id.card_additional_info_value);
        availableLimitView = findViewById(R.id.card_company_available_limit);

        Card[] cards = application.getCards();

        Intent intent = getIntent();
        cardNumber = intent.getStringExtra("card_number");
        card = null;
        // The loop keeps scanning after a match, so with duplicate numbers the last match wins;
        // the comparison ignores case.
        for (Card current_card : cards) {
            if (cardNumber.equalsIgnoreCase(current_card.CardNumber)) {
                card = current_card;
            }
        }

        // With no matching card, the screen closes before any view is filled.
        if (card == null) {
            finish();
            return;
        }

        if (card.IsClosed || card.IsTemporarilyClosed) {
            creditLabelView.setText(R.string.aa_card_closed);
        } else {
            creditLabelView.setText(R.string.aa_credit_available);
        }

        double disposable = card.disposableFunds;
        double limit = card.CardTotalCreditLimit;

        // "%,.2f" formats with grouping and two decimals in the default locale; for example,
        // 1234.5 becomes 1,234.50 in an English locale.
        disposableView.setText(String.format("%,.2f", disposable) + " " + getResources().getString(R.string.aa_euro));
        // Used credit is derived: a limit of 1000.00 and disposable funds of 250.00 give 750.00
        // used, and a progress of round(750 / 1000 * 100) = 75.
        double used = limit - disposable;
        usedCreditView.setText(String.format("%,.2f", used) + " " + getResources().getString(R.string.aa_euro));
        creditLimitView.setText(String.format("%,.2f", limit) + " " + getResources().getString(R.string.aa_euro));

        int progress = 0;
        // A used amount of zero keeps progress at 0 without dividing by the limit.
        if (used != 0) {
            progress = (int) Math.round((used / limit) * 100);
        }
        progressBar.setProgress(progress);
        nameView.setText(card.NameOnCard);
        cardNumberView.setText(card.getCardNumberWithMask());
        cardTypeView.setText(card.CardTypeName);
        businessIdView.setText(card.CompanyBusinessId);
        companyNameView.setText(card.CompanyName);
        jointTypeRow.setVisibility(card.isJointUseCard() ? View.VISIBLE : View.GONE);
        // A permanently closed card hides the lock toggle; otherwise the toggle offers opening or
        // temporary closing, depending on the current state.
        if (card.IsClosed) {
            temporaryLockView.setVisibility(View.INVISIBLE);
        } else {
            temporaryLockView.setVisibility(View.VISIBLE);
            if (card.IsTemporarilyClosed) {
                temporaryLockView.setText(getResources().getString(R.string.aa_open_card));
            } else {
                temporaryLockView.setText(getResources().getString(R.string.aa_close_card_temporarily));
            }
            // The lock action on listener 1 works on cardToToggle, so it is set just before the
            // listener.
            cardToToggle = card;
            temporaryLockView.setOnClickListener(new ActionClickListener(CardDetailsIssuing.this, 1));
        }

        showPinButton.setVisibility(card.CardProductHasPin ? View.VISIBLE : View.GONE);
        if (showPinButton != null) {
            showPinButton.setOnClickListener(new CardPinPromptClickListener(this, card));
        }

        // The CVV button appears only when isDetailsVisibleForUser is true.
        showCvvButton.setVisibility(card.isDetailsVisibleForUser() ? View.VISIBLE : View.GONE);
        showCvvButton.setOnClickListener(cvvClickListener);
        purchasesListView.setOnClickListener(new CardActionClickListener(this, 0));

        // The company limit widget is bound only when the card has a company available limit;
        // otherwise it is hidden.
        if (card.CompanyAvailableLimit != null) {
            availableLimitView.bindCard(card);
        } else {
            availableLimitView.setVisibility(View.GONE);
        }

        // The info text is built line by line: an optional virtual-card line, an optional plastic
        // creation date, then the valid-thru date, with each date as dd.MM.yyyy.
        String additionalCardInfo = "";
        if (card.IsVirtualCard) {
            additionalCardInfo = getString(R.string.aa_card_details_is_virtual) + "\n";
        }

        if (card.CardPlasticCreateTime != null) {
            additionalCardInfo += String.format(
                    getString(R.string.aa_card_details_create_date),
                    new SimpleDateFormat("dd.MM.yyyy").format(
                            card.CardPlasticCreateTime)) + "\n";
        }

        // CardValidThru is formatted without a null check, so it must be set for every card shown
        // here.
        additionalCardInfo += String.format(
                getString(R.string.aa_card_details_valid_thru),
                new SimpleDateFormat("dd.MM.yyyy").format(card.CardValidThru));
        additionalInfoView.setText(additionalCardInfo);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request 14 returns RESULT_OK, the sensitive data screen opens with the card number
        // as CARD_ID, which that screen matches against the same card list.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, CardSensitiveDataIssuing.class);
            intent.putExtra("CARD_ID", card.CardNumber);
            startActivity(intent);
        }
    }

    @Override
    public final void handleResponse(ApiResult result) {
        switch (EnumCodes.ordinal(result.status)) {
            case 0:
            {
                switch (EnumCodes.ordinal(result.requestCode)) {
                    // After the base class has handled request 24, the whole screen is rebuilt
                    // from the application's card list.
                    case 24:
                    {
                        super.handleResponse(result);
                        loadCardDetails();
                        break;
                    }
                    default:
                        super.handleResponse(result);
                }
                break;
            }
            // Statuses 5 and 6 only show a toast and skip the base class handling.
            case 5: {
                showToast(getResources().getString(R.string.aa_network_timeout));
                break;
            }
            case 6: {
                showToast(getResources().getString(R.string.aa_check_your_network));
                break;
            }
            default:
                super.handleResponse(result);
        }
    }

}
