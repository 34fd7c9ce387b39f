/*
 * Shows a card's CVV2 together with its name, number and validity, for the card whose number
 * arrives as the CARD_ID extra. onCreate finds the card in the application's card list and runs a
 * ServerRequestTask for the card's cvv2 path. The response comes back to handleResponse, whose
 * request-41 branch reads the Cvv2 field and fills the views.
 */
package fi.obroren.issuing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.base.ActionClickListener;
import app.base.IssuingBaseActivity;
import app.http.ApiResult;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class CardSensitiveDataIssuing extends IssuingBaseActivity implements ResponseCallback {
    public Card card;
    public LinearLayout copyCardNumberRow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuing_card_sensitive_data);

        showSpinner();
        String cardId = getIntent().getStringExtra("CARD_ID");
        application = (IssuingApplication) getApplication();
        Card[] cards = application.getCards();
        // The last matching card wins and the comparison ignores case; CARD_ID must be non-null.
        for (int i = 0; i < cards.length; i++) {
            if (cardId.equalsIgnoreCase(cards[i].CardNumber)) {
                card = cards[i];
            }
        }
        setupHeader(getResources().getString(R.string.aa_card_sensitive_data_title));
        lockDrawerHideIcon();

        // The screen closes when no card matches, for example after the list has changed.
        if (card == null) {
            finish();
            return;
        }
        String id = card.Id;
        ServerRequestTask task = new ServerRequestTask(application, this, "", 5, (byte) 0);
        task.requestCode = 42;
        // The request path is built from the card's Id, not from its card number.
        task.path = "card/mobile/" + id + "/cvv2";
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public final void handleResponse(ApiResult result) {
        // Only status 0 is handled; any other status falls through the switch with no action.
        switch (EnumCodes.ordinal(result.status)) {
            case 0:
            {
                switch (EnumCodes.ordinal(result.requestCode)) {
                    case 41:
                    {
                        String cvv = "";
                        // A missing or malformed Cvv2 leaves the CVV field empty, because the
                        // exception is caught and nothing is shown.
                        try {
                            JSONObject json = new JSONObject(result.message);
                            cvv = json.getString("Cvv2");
                        } catch (Exception e) {
                            String errorMessage = e.toString();
                        }

                        TextView cvvField = (TextView) findViewById(R.id.card_cvv_value);
                        cvvField.setText(cvv);

                        if (card != null) {
                            TextView nameIssuingField = (TextView)findViewById(R.id.card_name);
                            nameIssuingField.setText(card.NameOnCard);

                            copyCardNumberRow = (LinearLayout)findViewById(R.id.copy_card_number);

                            TextView cardNumberField = (TextView)findViewById(R.id.card_number_value);
                            String cardNumber = "";
                            // Adds a space after every group of four characters: 1111222233334444
                            // becomes "1111 2222 3333 4444 " with a trailing space, and a
                            // 15-character number ends with a group of three.
                            if (card.CardNumber != null) cardNumber = card.CardNumber.replaceAll("....", "$0 ");
                            cardNumberField.setText(cardNumber);

                            TextView validUntilField = (TextView)findViewById(R.id.card_valid_until_value);
                            // The date is shown as MM/yyyy; without a validity date the field
                            // keeps its layout text.
                            if (card.CardValidThru != null) validUntilField.setText(new SimpleDateFormat("MM/yyyy").format(card.CardValidThru));

                            copyCardNumberRow.setOnClickListener(new ActionClickListener(this, 2));
                        }
                        break;
                    }
                    default:
                        super.handleResponse(result);
                }
                break;
            }
        }
    }
}
