/*
 * Shows one card purchase, either an authorization or a transaction, which is fetched from the
 * server by id and rebuilt from its saved raw JSON after the activity is recreated. onCreate
 * starts loadAuthorization or loadTransaction. The answer comes back through handleResponse, which
 * parses it, stores the codes and flags, and calls showPurchase; showPurchase fills the header and
 * then calls showCodes and showLineItems. updateAccounts posts account rows for an unbilled
 * purchase, and its response redraws the line items. Edits come back through onActivityResult and
 * are copied into resultIntent for the caller, and executePendingRequest replays deferred
 * requests.
 */
package fi.obroren.issuing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.http.ApiResult;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.adapter.CostCentreSpinnerItem;
import fi.obroren.issuing.adapter.ProjectSpinnerItem;
import fi.obroren.model.Authorization;
import fi.obroren.model.CostCentre;
import fi.obroren.model.LineItem;
import fi.obroren.model.ProjectCode;
import fi.obroren.model.Purchase;
import fi.obroren.model.Transaction;

import fi.sbusiness.mobiili.release.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PreferenceStore;

import app.base.ActionClickListener;
import app.base.AlertDialogFragment;
import app.base.IssuingBaseActivity;
import app.base.PurchaseDetailsClickListener2;

public class PurchaseDetailsIssuing extends IssuingBaseActivity implements ResponseCallback {

    public static final int NONE = 0;
    /**
     * Raw JSON of the loaded authorization, kept so it can be saved and reparsed on recreation. In
     * onCreate's restore path an empty value means no authorization was loaded, and a non-empty
     * value wins over transactionText.
     */
    public String authorizationText = "";
    /**
     * Raw JSON of the loaded transaction; on restore it is parsed only when authorizationText is
     * empty.
     */
    public String transactionText = "";
    public String cardId = "";
    public String authorizationId = "";
    public String transactionId = "";
    public String placeOfBusiness = "";
    public Date purchaseTime = null;
    public Double amount = 0.0;
    public String cardUserReference = "";
    /**
     * Set only from a transaction, so an authorization always shows its line items without account
     * rows.
     */
    public boolean usesAutomaticAccounting = false;
    /**
     * True from the moment updateAccounts sends its request until a successful response reaches
     * case 35 of handleResponse.
     */
    public boolean updatingAccounts = false;
    /**
     * Set only from a transaction. When true, updateAccounts sends nothing, line items get no
     * click listener, and the edit button is shown disabled.
     */
    public boolean isBilled = false;

    /**
     * Taken from the opening intent and handed back to the caller through resultIntent and saved
     * state.
     */
    public int openedTab = 0;
    public int openedRow = 0;

    public ProjectCode projectCode;
    public CostCentre costCentre;
    public CostCentre defaultCostCentre;
    public ProjectCode defaultProjectCode;

    @Override
    public void onResult(String result) {
        // "PushNotificationError" is the OpenerId that showPushNotificationError gives its dialog.
        // A result from that dialog exits the activity through finishCanceled.
        if (result.equals("PushNotificationError")) {
            finishCanceled();
        } else {
            super.onResult(result);
        }
    }

    @Override
    public void handleResponse(ApiResult result) {
        final String response = result.message;
        String toastMessage;
        // Only status 0 goes through the success switch; every other status takes the error branch
        // below.
        int status = EnumCodes.ordinal(result.status);

        if (status == 0) {
            switch (EnumCodes.ordinal(result.requestCode)) {
                case 2:
                    // The raw text is stored before parsing, so onSaveInstanceState can save it
                    // even when parsing fails.
                    authorizationText = response;
                    Authorization authorization = Authorization.fromJson(authorizationText);
                    // When opened from a push notification, a missing authorization ends in a
                    // dialog, and onResult then cancels the activity. Otherwise a toast is shown
                    // and result code 2 is returned.
                    if (fromPushNotification && authorization == null) {
                        showPushNotificationError();
                        return;
                    }
                    if (authorization == null) {
                        toastMessage = getString(R.string.aa_authorization_closed);
                        showToast(toastMessage);
                        setResult(2);
                        finish();
                        return;
                    }
                    // These are assigned again inside showPurchase; the values set here are
                    // overwritten by the same getters.
                    costCentre = authorization.getCostCentre();
                    projectCode = authorization.getProjectCode();
                    showPurchase(authorization);
                    break;

                case 11:
                    transactionText = response;
                    Transaction transaction = Transaction.fromJson(transactionText);
                    if (fromPushNotification && transaction == null) {
                        showPushNotificationError();
                        return;
                    }
                    if (transaction == null) {
                        toastMessage = getString(R.string.aa_authorization_or_transaction_not_found);
                        showToast(toastMessage);
                        finish();
                        return;
                    }
                    costCentre = transaction.getCostCentre();
                    projectCode = transaction.getProjectCode();
                    // Both flags must be set before showPurchase, because showPurchase and
                    // showLineItems read them to pick the button state and the account rows.
                    usesAutomaticAccounting = transaction.CompanyUsesAutomaticExpenditureAccounting;
                    isBilled = transaction.getIsBilled();
                    showPurchase(transaction);
                    break;

                case 35:
                    updatingAccounts = false;
                    try {
                        JSONObject jsonResponseObject = new JSONObject(response);
                        // The line items sit in the response object under a key read from a string
                        // resource; any exception while parsing leaves the rows as they were and
                        // shows an error toast.
                        String s = jsonResponseObject.optString(getString(R.string.aa_registration_dynamic_payload_name));
                        LineItem[] lineItems = LineItem.fromJson(s);
                        showLineItems(lineItems);

                    } catch (Exception e) {
                        toastMessage = getString(R.string.aa_error_updating_account);
                        showToast(toastMessage);
                    }
                    break;
                default:
                    super.handleResponse(result);
            }
        } else {
            if (status == 1) {
                // requestCode here is compared directly, not through EnumCodes.ordinal; 3 is the
                // tag loadAuthorization puts on its request, and the caller gets RESULT_CANCELED
                // with REASON set to BadAuthorizationId.
                if (result.requestCode == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("REASON", "BadAuthorizationId");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    return;
                } else if (result.requestCode == 36) {
                    toastMessage = getString(R.string.aa_error_title);
                    showToast(toastMessage);
                }
            }

            switch (EnumCodes.ordinal(result.requestCode)) {
                case 2:
                case 11:
                    // The network toast is skipped for status 3, but the delayed dispatch still
                    // happens.
                    if (result.status != 3) {
                        toastMessage = getResources().getString(R.string.aa_check_your_network);
                        showToast(toastMessage);
                    }
                    // The result is handed to a DispatchRunnable with code 18 after 2000 ms,
                    // posted on the main layout's message queue so it runs on the UI thread.
                    findViewById(R.id.issuing_purchase_details_main).postDelayed(
                            new DispatchRunnable(this, result, 18, false),
                            2000L);
                    break;

                default:
                    super.handleResponse(result);
            }
        }
    }

    public void showPushNotificationError() {
        Bundle args = new Bundle();
        // The OpenerId is the value onResult matches to finish the activity with finishCanceled.
        args.putString("OpenerId", "PushNotificationError");
        args.putString("Title", getResources().getString(R.string.aa_error_title));
        args.putString("Text",
            getResources().getString(R.string.aa_push_notification_authorization_not_found));
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setArguments(args);
        alert.show(getFragmentManager(), "PushNotificationError");
    }

    /**
     * An empty payLoad builds a fresh payload from the transaction token and accountNumbers. A
     * non-empty payLoad is parsed as the complete payload; executePendingRequest replays a stored
     * body this way, passing null rows.
     */
    public void updateAccounts(JSONArray accountNumbers, String payLoad){

        if (!isBilled) {
            ServerRequestTask tr = new ServerRequestTask(application, this, payLoad, 25, (byte) 0);
            tr.requestCode = 36;
            tr.path = "transaction/mobile/updateaccount";
            tr.deviceId = transactionId;
            try {
                if (payLoad.equals("")) {
                    tr.payload.put("TransactionToken", transactionId);
                    tr.payload.put("TransactionLineItemDetailAccountRows", accountNumbers);
                } else {
                    tr.payload = new JSONObject(payLoad);
                }
            } catch (JSONException e) {
                // Mark the request as failed before it is executed
                tr.result = new ApiResult(tr.requestCode, tr.deviceId, tr.sessionId);
                tr.result.status = 9;
            }
            tr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The loading panel is shown only after the task has been started, and showLineItems
            // hides it again when the response brings rows.
            updatingAccounts = true;
            RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
            loadingPanel.setVisibility(View.VISIBLE);
        }
    }

    public void loadAuthorization(String authorizationId) {
        // The request is tagged with code 3 and carries the authorization id as deviceId, which
        // executePendingRequest passes back to this method when it replays the request.
        ServerRequestTask tr = new ServerRequestTask((IssuingApplication) getApplication(), this, "", 2, (byte) 0);
        tr.requestCode = 3;
        tr.path = "authorization/mobile/" + authorizationId;
        tr.deviceId = authorizationId;
        tr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadTransaction(String transactionId) {
        IssuingApplication application = (IssuingApplication) getApplication();
        // Builds the same kind of request as loadAuthorization, but field by field, tagged 12 and
        // carrying the transaction id as deviceId.
        ServerRequestTask tr = new ServerRequestTask(0);
        tr.application = application;
        tr.listener = this;
        tr.logTag = tr.logTag + " " + ServerRequestTask.class.getName();
        tr.body = "";
        tr.requestCode = 12;
        tr.path = "transaction/mobile/" + transactionId;
        tr.deviceId = transactionId;
        tr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each code's label and title are shown only when the code is non-null and hidden otherwise.
     * Both values, nulls included, go into resultIntent so the caller receives the current codes.
     */
    public void showCodes(CostCentre costCentre, ProjectCode projectCode) {
        // Show Cost Centre and Project
        TextView costCentreView = (TextView) findViewById(R.id.costCentreText);
        TextView costCentreTitle = (TextView) findViewById(R.id.costCentreTitle);
        if (costCentre != null) {
            String costCentreLabel = CostCentreSpinnerItem.formatLabel(costCentre);
            costCentreView.setText(costCentreLabel);
            costCentreView.setVisibility(View.VISIBLE);
            costCentreTitle.setVisibility(View.VISIBLE);
        } else {
            costCentreView.setVisibility(View.GONE);
            costCentreTitle.setVisibility(View.GONE);
        }

        TextView projectCodeView = (TextView) findViewById(R.id.projectText);
        TextView projectCodeTitle = (TextView) findViewById(R.id.projectTitle);
        if (projectCode != null) {
            String projectCodeLabel = ProjectSpinnerItem.formatLabel(projectCode);
            projectCodeView.setText(projectCodeLabel);
            projectCodeView.setVisibility(View.VISIBLE);
            projectCodeTitle.setVisibility(View.VISIBLE);
        } else {
            projectCodeView.setVisibility(View.GONE);
            projectCodeTitle.setVisibility(View.GONE);
        }
        resultIntent.putExtra("PROJECT_CODE", projectCode);
        resultIntent.putExtra("COST_CENTRE", costCentre);
    }

    /**
     * A null or empty array hides only the spinner inside the loading panel and returns; the panel
     * and any rows already drawn stay. Otherwise the panel is hidden and every row is rebuilt from
     * scratch.
     */
    public void showLineItems(LineItem[] lineItems) {
        View loadingPanel = findViewById(R.id.loadingPanel);
        if (lineItems == null || lineItems.length <= 0) {
            LinearLayout spinnerHolder = (LinearLayout) loadingPanel.findViewById(R.id.spinnerHolder);
            spinnerHolder.setVisibility(View.GONE);
            return;
        } else
            loadingPanel.setVisibility(View.GONE);

        LinearLayout container = (LinearLayout) findViewById(R.id.purchase_container);
        container.removeAllViews();

        // The totals add the signed values, so a refund line lowers them. For example, VAT amounts
        // 2.40 and -0.60 give 1.80.
        double vatAmount = 0.00, totalAmountExcludingVat = 0.00;
        for (LineItem li : lineItems) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.receipt_line, null);
            container.addView(layout);

            TextView productName = (TextView) layout.findViewById(R.id.receipt_line_title);
            productName.setText(li.ProductName);

            TextView amountPieces = (TextView) layout.findViewById(R.id.amount_pieces);
            amountPieces.setText(PreferenceStore.formatQuantity(this, li.Quantity, li.Quality));

            // The price is shown without its sign, and the row's minus marker carries it: -12.40
            // is shown as 12.40 with the marker left visible. The decimal separator follows the
            // device's default locale.
            double amount = li.PriceWithVAT;
            if (amount < 0) {
                amount = -amount;
            }
            String amt = String.format("%.2f", amount);

            TextView amountView = (TextView) layout.findViewById(R.id.receipt_line_amount);
            amountView.setText(amt);

            if (usesAutomaticAccounting) {
                TextView accounts = (TextView) layout.findViewById(R.id.product_account);
                accounts.setVisibility(View.VISIBLE);
                String accountInfo;
                // With both account name and number set, a billed purchase shows plain text, and
                // an unbilled one shows the account underlined through Html.fromHtml. Otherwise
                // the text tells whether the product has account options to choose from.
                if (li.SelectedAccountName != null && li.SelectedAccountNumber != null)
                    if (isBilled) {
                        accountInfo = getString(R.string.aa_account) + PreferenceStore.formatAccount(li.SelectedAccountName, li.SelectedAccountNumber);
                        accounts.setText(accountInfo);
                    } else {
                        accountInfo = getString(R.string.aa_account) + ": <u>" + PreferenceStore.formatAccount(li.SelectedAccountName, li.SelectedAccountNumber) + "</u>";
                        accounts.setText(Html.fromHtml(accountInfo));
                    }
                else
                    accounts.setText(li.AccountOptions.length > 0 ? getString(R.string.aa_account_not_declared) : getString(R.string.aa_account_options_not_set_for_product));


                // Only unbilled purchases get a row listener. It receives this line item and the
                // whole array, in mode 1.
                if (!isBilled)
                    layout.setOnClickListener(new PurchaseDetailsClickListener2(PurchaseDetailsIssuing.this, li, lineItems, 1));
            }
            TextView minusView = (TextView) layout.findViewById(R.id.minus);
            // Only a positive price hides the marker; zero and negative prices leave it visible.
            if(li.PriceWithVAT > 0){
                minusView.setVisibility(View.INVISIBLE);
            }

            vatAmount += li.VATAmount;
            totalAmountExcludingVat += li.PriceWithoutVAT;
        }

        TextView vatAmountView = (TextView) findViewById(R.id.vat_amount);
        vatAmountView.setText(String.format("%.2f", vatAmount));

        TextView vatExlAmountView = (TextView) findViewById(R.id.total_without_vat_amount);
        vatExlAmountView.setText(String.format("%.2f", totalAmountExcludingVat));
    }

    /**
     * Copies the purchase into the fields that onSaveInstanceState and the result use, then fills
     * the header views. It calls showCodes and showLineItems last, so isBilled and
     * usesAutomaticAccounting must already be set.
     */
    public void showPurchase(Purchase purchase) {

        cardId = purchase.getCardId();
        costCentre = purchase.getCostCentre();
        projectCode = purchase.getProjectCode();

        placeOfBusiness = purchase.getPlaceOfBusiness();
        TextView placeView = (TextView) findViewById(R.id.place_of_business);
        placeView.setText(placeOfBusiness);

        // Any exception while reading or formatting the time is swallowed, and the date view keeps
        // its previous text. The result is the date as dd.MM.yyyy, then " klo ", then HH:mm.
        try {
            purchaseTime = purchase.getPurchaseTime();
            String d = DateFormat.format("dd.MM.yyyy", purchaseTime).toString();
            d = d + " klo " + DateFormat.format("HH:mm", purchaseTime);
            TextView dateView = (TextView) findViewById(R.id.purchase_date);
            dateView.setText(d);
        } catch (Exception e) {
        }

        // Only a purchase with a non-empty transaction id shows the VAT total. The vat_info view
        // below uses the same check.
        if (!"".equals(purchase.getTransactionId())) {
            TextView vatView = (TextView) findViewById(R.id.total_vat);
            vatView.setVisibility(View.VISIBLE);
        }

        TextView euro = (TextView) findViewById(R.id.euro);
        amount = purchase.getAmount();


        TextView amountView = (TextView) findViewById(R.id.total_amount);
        // As with the line items, the total is shown without its sign, and only a positive amount
        // hides the minus marker. For example, -5.5 is shown as 5.50 with the marker visible.
        String totalAmount = String.format("%.2f", amount < 0 ? -amount : amount);

        amountView.setText(totalAmount);
        TextView minusView = (TextView) findViewById(R.id.minus);
        if(amount > 0){
            minusView.setVisibility(View.INVISIBLE);
        }
        TextView cardHolder = (TextView) findViewById(R.id.referenceTitle);
        // The purchase's reference is used only when none is held yet, so a reference restored
        // from saved state or edited earlier is kept.
        if("".equals(cardUserReference)){
            cardUserReference = purchase.getCardUserReference();
        }
        TextView referenceText = (TextView) findViewById(R.id.referenceText);
        referenceText.setText(cardUserReference);

        showCodes(costCentre, projectCode);

        Button b = (Button) findViewById(R.id.edit_reference);
        // A billed purchase gets no click listener, only a label and a disabled background;
        // otherwise the label depends on whether a reference exists.
        if (isBilled)  {
            b.setText(getResources().getString(R.string.aa_purchase_billed));
            b.setBackground(getResources().getDrawable(R.drawable.button_rounded_disabled));
        } else {
            b.setOnClickListener(new ActionClickListener(PurchaseDetailsIssuing.this, 5));
            b.setText("".equals(cardUserReference) ? getResources().getString(R.string.aa_add_information) : getResources().getString(R.string.aa_edit_information));

        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        PreferenceStore.styleProgressBar(progressBar, PurchaseDetailsIssuing.this);

        showLineItems(purchase.getLineItems());

        if(!"".equals(purchase.getTransactionId())){
            findViewById(R.id.vat_info).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // While the activity is not on top, every request is handed to the base class, with
        // restartPending set. Otherwise codes 3, 12 and 36 are rerun here, using deviceId as the
        // id and body as the update payload.
        if (!isTopActivity()) {
            restartPending = true;
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
        } else if (requestCode == 3) {
            loadAuthorization(deviceId);
        } else if (requestCode == 12) {
            loadTransaction(deviceId);
        } else if (requestCode == 36) {
            updateAccounts(null, body);
        } else {
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuing_purchase_details);

        // On restore the screen is rebuilt from the saved JSON instead of being fetched again. An
        // empty authorizationText selects the transaction path; with both texts empty the
        // purchase is fetched.
        if (savedInstanceState != null) {

            authorizationId = savedInstanceState.getString("AUTHORIZATION_ID");
            transactionId = savedInstanceState.getString("TRANSACTION_ID");
            authorizationText = savedInstanceState.getString("AUTHORIZATION_TEXT");
            transactionText = savedInstanceState.getString("TRANSACTION_TEXT");

            cardId = savedInstanceState.getString("CARD_ID");
            placeOfBusiness = savedInstanceState.getString("PLACE_OF_BUSINESS");
            purchaseTime = new Date(savedInstanceState.getLong("AUTHORIZATION_TIME", 0));
            amount = savedInstanceState.getDouble("AMOUNT", 0);
            cardUserReference = savedInstanceState.getString("CARD_USER_REFERENCE");
            openedTab = savedInstanceState.getInt("OPENED_TAB");
            openedRow = savedInstanceState.getInt("OPENED_ROW");

            projectCode = savedInstanceState.getParcelable("PROJECT_CODE");
            costCentre = savedInstanceState.getParcelable("COST_CENTRE");
            defaultCostCentre = savedInstanceState.getParcelable("DEFEAULT_COST_CENTRE");
            defaultProjectCode = savedInstanceState.getParcelable("DEFAULT_PROJECT_CODE");
            Purchase purchase;
            // With both texts empty, the request is sent again: an empty or null authorizationId
            // picks the transaction, otherwise the authorization is reloaded.
            if (authorizationText.equals("") && transactionText.equals("")) {
                // Recreated before the purchase came in: it is fetched again, as on a fresh start.
                purchase = null;
                if (TextUtils.isEmpty(authorizationId)) {
                    loadTransaction(transactionId);
                } else {
                    loadAuthorization(authorizationId);
                }
            } else if (authorizationText.equals("")) {
                Transaction transaction = Transaction.fromJson(transactionText);
                purchase = transaction;
                // A restored transaction sets its flags before showPurchase, in the same order
                // handleResponse uses.
                usesAutomaticAccounting = transaction.CompanyUsesAutomaticExpenditureAccounting;
                isBilled = transaction.getIsBilled();
            } else {
                purchase = Authorization.fromJson(authorizationText);
            }
            if (purchase != null) showPurchase(purchase);
        } else {
            Intent intent = getIntent();
            defaultProjectCode = intent.getParcelableExtra("DEFAULT_PROJECT_CODE");
            defaultCostCentre = intent.getParcelableExtra("DEFEAULT_COST_CENTRE");

            authorizationId = intent.getStringExtra("AUTHORIZATION_ID");
            transactionId = intent.getStringExtra("TRANSACTION_ID");
            // Only the presence of the extra matters. The authorization id is tried first, then
            // the transaction id, and with neither the activity is cancelled before the header is
            // set up.
            fromPushNotification = intent.hasExtra("FROM_PUSH_NOTIFICATION");
            if (fromPushNotification) {
                if (!TextUtils.isEmpty(authorizationId)) {
                    loadAuthorization(authorizationId);
                } else if (!TextUtils.isEmpty(transactionId)) {
                    loadTransaction(transactionId);
                } else {
                    finishCanceled();
                    return;
                }
            } else {
                openedTab = intent.getIntExtra("OPENED_TAB", 0);
                openedRow = intent.getIntExtra("OPENED_ROW", 0);
                if (authorizationId.equals("")) {
                    loadTransaction(transactionId);
                } else {
                    loadAuthorization(authorizationId);
                }
                // The tab and row are echoed back so the caller can return to the row that opened
                // this screen.
                resultIntent.putExtra("OPENED_TAB", openedTab);
                resultIntent.putExtra("OPENED_ROW", openedRow);
            }
        }
        String headerTitle = getResources().getString(R.string.aa_purchase_information);
        setupHeader(headerTitle);
        bindFooterButtons(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent purchaseData) {
        super.onActivityResult(requestCode, resultCode, purchaseData);
        // Result code 2 from a child is passed on to this activity's caller. The switch below
        // still runs.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
        switch (requestCode) {
            case 2:
                finish();
                break;

            case 5:
                // The codes are always replaced, with null when the extras are missing. The
                // reference, its view, the button label and resultIntent change only when a
                // reference extra is present.
                if (resultCode == RESULT_OK) {
                    if (purchaseData != null) {
                        String cardUserReference = purchaseData.getStringExtra("CARD_USER_REFERENCE");
                        costCentre = purchaseData.getParcelableExtra("COST_CENTRE");
                        projectCode = purchaseData.getParcelableExtra("PROJECT_CODE");
                        showCodes(costCentre, projectCode);
                        if (cardUserReference != null) {
                            this.cardUserReference = cardUserReference;
                            TextView cardUserReferenceTv = (TextView) findViewById(R.id.referenceText);
                            cardUserReferenceTv.setText(this.cardUserReference);
                            Button b = (Button) findViewById(R.id.edit_reference);
                            b.setText("".equals(cardUserReference) ? getResources().getString(R.string.aa_add_information) : getResources().getString(R.string.aa_edit_information));
                            resultIntent.putExtra("CARD_USER_REFERENCE", this.cardUserReference);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the account map dialog layout is attached, back only removes it from the main
        // layout and the activity stays open.
        LinearLayout layout = (LinearLayout) findViewById(R.id.account_map_dialog_layout);
        if(layout != null) {
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.issuing_purchase_details_main);
            mainLayout.removeView(layout);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("AUTHORIZATION_ID", authorizationId);
        savedInstanceState.putString("TRANSACTION_ID", transactionId);
        // The raw JSON texts are saved so onCreate can rebuild the screen without another server
        // call. Each key here must be spelled as onCreate reads it, including
        // DEFEAULT_COST_CENTRE, which the opening intent also uses.
        savedInstanceState.putString("AUTHORIZATION_TEXT", authorizationText);
        savedInstanceState.putString("TRANSACTION_TEXT", transactionText);
        savedInstanceState.putString("CARD_USER_REFERENCE", cardUserReference);
        savedInstanceState.putBoolean("FROM_PUSH_NOTIFICATION", fromPushNotification);
        savedInstanceState.putInt("OPENED_TAB", openedTab);
        savedInstanceState.putInt("OPENED_ROW", openedRow);
        savedInstanceState.putParcelable("PROJECT_CODE", projectCode);
        savedInstanceState.putParcelable("COST_CENTRE", costCentre);
        savedInstanceState.putParcelable("DEFEAULT_COST_CENTRE", defaultCostCentre);
        savedInstanceState.putParcelable("DEFAULT_PROJECT_CODE", defaultProjectCode);
        super.onSaveInstanceState(savedInstanceState);
    }
}
