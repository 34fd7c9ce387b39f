/*
 * Shows each payment card's purchases as one swipe-refreshable page in a ViewPager, with a row of
 * tab dots and a funds summary per page. setupPager builds the pager from the application's cached
 * cards or asks for them. showCards inflates one page per card, starts its purchase load and sends
 * a funds request. Replies arrive in handleResponse, which hands them by card id to updateFunds or
 * setPurchases. layouts, the adapter pages and the card array share one index order, which
 * onActivityResult relies on when an edit or details screen returns. When opened from a push
 * notification with an authorization id, onCreate opens the details screen first and builds the
 * pager when that screen reports a bad id.
 */
package fi.obroren.issuing;

import refresh.RefreshListener;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;
import androidx.viewpager.widget.ViewPager;

import app.http.ApiResult;
import app.http.ModeRequestTask;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Authorization;
import fi.obroren.model.Card;
import fi.obroren.model.CostCentre;
import fi.obroren.model.ProjectCode;
import fi.obroren.model.Purchase;
import fi.obroren.model.Transaction;

import fi.sbusiness.mobiili.release.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.PreferenceStore;

import app.base.IssuingBaseActivity;
import app.base.TargetListener;
import app.base.TabSelectionListener;
import app.base.ViewGroupListAdapter;

public class PurchasesIssuing extends IssuingBaseActivity implements ResponseCallback {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * One layout per card, in the same order as the card array and the pager pages; stays null
     * until showCards builds the pages.
     */
    public PurchasesSwipeRefreshLayout[] layouts = null;
    public ViewPager viewPager = null;
    public ViewGroupListAdapter pagerAdapter = null;
    /**
     * Page index whose purchases are reloaded when a child screen returns result code 2.
     */
    public int selectedIndex = 0;

    /**
     * Card number from the launching intent's card_number extra; showCards moves the pager to the
     * card whose CardNumber matches it, ignoring case.
     */
    public String cardNumber = null;

    @Override
    public final void handleResponse(ApiResult result) {
        // Dispatches on the ordinal of the reply status, and for ordinal 0 also on the request
        // code. Branches that return skip super.handleResponse, while the get-cards branch,
        // unmatched request codes and the default status fall through to it.
        switch (EnumCodes.ordinal(result.status)) {
            case 0:
                switch (EnumCodes.ordinal(result.requestCode)) {
                    case 8: //Get cards
                        showCards(Card.fromJson(result.message));
                        break;
                    case 10: //Disposable funds
                        try {
                            JSONObject object = new JSONObject(result.message);
                            double disposable = object.getDouble("DisposableFunds");
                            // -1 marks a missing CardLimit; updateFunds replaces it with the
                            // card's total credit limit.
                            double limit = -1;
                            if (object.has("CardLimit")) {
                                limit = object.getDouble("CardLimit");
                            }

                            // The reply's deviceId is compared with each page's card Id to find
                            // the page to update.
                            updateFunds(disposable, limit, result.deviceId);
                            return;
                        } catch (JSONException ex) {
                            // A malformed funds reply is dropped, leaving the shown amounts
                            // unchanged.
                            return;
                        }
                    case 22: //Get authorizations
                        setPurchases(result.deviceId, Authorization.fromJsonList(result.message));
                        return;
                    case 26: //Get transactions
                        setPurchases(result.deviceId, Transaction.fromJsonList(result.message));
                        return;
                }
                break;
            case 5:
                showToast(getResources().getString(R.string.aa_network_timeout));
                // Schedules a DispatchRunnable on the pager 2000 ms later. The network-check
                // status and every unmatched status schedule the same delayed dispatch, the
                // unmatched ones without a toast.
                viewPager.postDelayed(new DispatchRunnable(this, result, 18, false), 2000);
                return;
            case 6:
                showToast(getResources().getString(R.string.aa_check_your_network));
                viewPager.postDelayed(new DispatchRunnable(this, result, 18, false), 2000);
                return;
            default:
                viewPager.postDelayed(new DispatchRunnable(this, result, 18, false), 2000);
                break;
        }

        super.handleResponse(result);
    }

    /**
     * Opens EditReference for one purchase with request code 5, which onActivityResult handles.
     * The purchase's own cost centre and project code are sent when set, otherwise the card's
     * defaults, and the purchase time is sent as the long from getTime().
     */
    public final void startEditReference(final Card card, final Purchase purchase) {
        Intent intent = new Intent(this, EditReference.class);
        intent.putExtra("CARD_ID", purchase.getCardId());
        CostCentre costCentre = purchase.getCostCentre();
        ProjectCode projectCode = purchase.getProjectCode();
        intent.putExtra("DEFEAULT_COST_CENTRE", costCentre == null ? card.getDefaultCostCentre() : costCentre);
        intent.putExtra("DEFAULT_PROJECT_CODE", projectCode == null ? card.getDefaultProjectCode() : projectCode);
        intent.putExtra("AUTHORIZATION_ID", purchase.getAuthorizationId());
        intent.putExtra("TRANSACTION_ID", purchase.getTransactionId());
        intent.putExtra("PLACE_OF_BUSINESS", purchase.getPlaceOfBusiness());
        intent.putExtra("AMOUNT", purchase.getAmount());
        intent.putExtra("AUTHORIZATION_TIME", purchase.getPurchaseTime().getTime());
        intent.putExtra("CARD_USER_REFERENCE", purchase.getCardUserReference());
        startActivityForResult(intent, 5);
    }

    /**
     * An empty body produces a fresh payload, filtered by CardId when cardId is non-empty; any
     * other body is parsed as the whole JSON payload. If parsing fails the task gets a preset
     * result with status 9 and is still executed.
     */
    public final void searchAuthorizations(String body, String cardId) {
        ServerRequestTask requestTask = new ServerRequestTask(application, this, body, 18, (byte) 0);
        requestTask.requestCode = 23;
        requestTask.path = "authorization/mobile/search";
        requestTask.deviceId = cardId;
        requestTask.sessionId = null;
        try {
            if ("".equals(requestTask.body)) {
                requestTask.payload.put("top", null);
                if (!"".equals(cardId)) {
                    requestTask.payload.put("CardId", cardId);
                }
            } else {
                requestTask.payload = new JSONObject(requestTask.body);
            }
        } catch (JSONException e) {
            requestTask.result = new ApiResult(requestTask.requestCode, requestTask.deviceId, requestTask.sessionId);
            requestTask.result.status = 9;
        }
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same payload rules as searchAuthorizations, but on a ModeRequestTask with request code 27
     * and the transaction search path.
     */
    public final void searchTransactions(String body, String cardId) {
        ModeRequestTask requestTask = new ModeRequestTask(application, this, body, 4);
        requestTask.requestCode = 27;
        requestTask.path = "transaction/mobile/search";
        requestTask.deviceId = cardId;
        requestTask.sessionId = null;
        try {
            if ("".equals(requestTask.body)) {
                requestTask.payload.put("top", null);
                if (!"".equals(cardId)) {
                    requestTask.payload.put("CardId", cardId);
                }
            } else {
                requestTask.payload = new JSONObject(requestTask.body);
            }
        } catch (JSONException e) {
            requestTask.result = new ApiResult(requestTask.requestCode, requestTask.deviceId, requestTask.sessionId);
            requestTask.result.status = 9;
        }
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs setContentView to have run, since it looks up the pager and progress bar. Cached cards
     * are shown at once, and a null or empty cache calls loadCards instead.
     */
    public final void setupPager() {
        setupHeader(getResources().getString(R.string.aa_home_purchases));
        pagerAdapter = new ViewGroupListAdapter();

        viewPager = (ViewPager)
                findViewById(R.id.card_pager);
        viewPager.setAdapter(pagerAdapter);
        TabSelectionListener tabListener = new TabSelectionListener(this);
        viewPager.addOnPageChangeListener(tabListener);

        ProgressBar progressBar = (ProgressBar)
                findViewById(R.id.progressbar);
        PreferenceStore.styleProgressBar(progressBar, this);

        Card[] cards = application.getCards();

        if (cards == null || cards.length == 0) {
            loadCards("");
        } else {
            showCards(cards);
        }
    }

    public final void showCards(Card[] cards) {
        // The placeholder is hidden first and shown again only when the array is empty, which also
        // stops the build.
        hideSpinner();

        findViewById(R.id.no_cards_placeholder).setVisibility(View.GONE);
        if (cards.length == 0) {
            findViewById(R.id.no_cards_placeholder).setVisibility(View.VISIBLE);
            return;
        }

        // A pager already holding exactly one page per card is left as is, so a repeated call with
        // the same count re-requests nothing, even if the cards themselves differ.
        if ((pagerAdapter.views.size() != 0) && (pagerAdapter.views.size() == cards.length)) {
            return;
        }
        else if ((pagerAdapter.views.size() != 0) && (pagerAdapter.views.size() != cards.length)) {
            //The card count changed; restart the activity to rebuild the views.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            return;
        }

        //Create card views
        LayoutInflater inflater = getLayoutInflater();
        // Pages are added in card order, so layouts[i], pager page i and cards[i] stay aligned.
        layouts = new PurchasesSwipeRefreshLayout[cards.length];

        for (int i = 0; i < cards.length; i++) {
            Card card = cards[i];

            //Inflate purchases for a card
            PurchasesSwipeRefreshLayout layout = (PurchasesSwipeRefreshLayout) inflater.inflate(R.layout.issuing_purchases_body, null);
            layouts[i] = layout;
            pagerAdapter.addView(layout);


            //Setup purchase view for a card
            PurchasesCardScrollView view = layout.getPurchasesCardScrollView();
            view.setup(card);

            LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);
            ((IssuingBaseActivity) view.context).bindFooterButtons(footer);

            //View handles all update button pushes
            view.setOnUpdateListener(new TargetListener(this));
            //Start downloading purchases
            view.reloadPurchases();

            //Request the disposable funds of the card
            String cardId = view.card.Id;
            // One funds request per card; handleResponse passes the reply's deviceId to
            // updateFunds, which picks the page whose card Id matches.
            ServerRequestTask requestTask = new ServerRequestTask(application, this, "", cardId, 10);
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            layout.setOnRefreshListener(new RefreshListener(this, viewPager, layout));
        }

        int buttons = cards.length;

        //Add sliding menu tabs
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar_right);

        tabBar.removeAllViews();

        LinearLayout child = null;
        TextView title = null;

        // Tabs are added from the last card to the first, so the last child added, still held in
        // child and title, is the tab for cards[0]. For three cards the order is 2, 1, 0.
        for (int j = buttons - 1; j >= 0; j--) {
            child = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.tab_dot, null);

            //Card company title
            title = (TextView) child
                    .findViewById(R.id.tab_title);
            title.setText(cards[j].CompanyName);
            title.setVisibility(View.GONE);

            tabBar.addView(child);
        }

        // child is set whenever at least one tab was added, which the empty-array return above
        // already guarantees.
        if (child != null) {
            //Stretch the last added tab to full width and show its title
            LinearLayout holder = (LinearLayout) child.findViewById(R.id.tab_title_holder);
            holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setVisibility(View.VISIBLE);
        }

        // There is no break, so if several cards match, the pager ends on the last matching index.
        if (cardNumber != null && cards.length != 0) {
            for (int j = 0; j < cards.length; j++) {
                Card card = cards[j];
                if (cardNumber.equalsIgnoreCase(card.CardNumber)) {
                    viewPager.setCurrentItem(j);
                }
            }
        }
    }

    /**
     * Writes both amounts to the first page whose card Id equals cardId, with two decimals and any
     * dot turned into a comma. Used is limit minus available: available 250.5 with a 1000 limit
     * shows 250,50 disposable and 749,50 used. A limit of -1 falls back to the card's
     * CardTotalCreditLimit.
     */
    public final void updateFunds(double available, double limit, String cardId) {
        for (PurchasesSwipeRefreshLayout layout : layouts) {
            PurchasesCardScrollView scrollView = layout.getPurchasesCardScrollView();
            if (scrollView != null && cardId.equals(scrollView.card.Id)) {
                TextView disposable = (TextView) scrollView.findViewById(R.id.purchases_disposable_amount);
                disposable.setText(String.format("%.2f", available).replace(".", ","));

                if (limit == -1) {
                    limit = scrollView.card.CardTotalCreditLimit;
                }

                double used = limit-available;
                TextView usedTextView = (TextView) scrollView.findViewById(R.id.purchases_used_amount);
                usedTextView.setText(String.format("%.2f", used).replace(".", ","));
                break;
            }
        }
    }

    /**
     * A null array is ignored; otherwise the purchases go to the first page whose card Id matches,
     * and with no match nothing changes.
     */
    public final void setPurchases(String cardId, Purchase[] purchases) {
        if (purchases == null) {
            return;
        }

        for (PurchasesSwipeRefreshLayout layout : layouts) {
            PurchasesCardScrollView scrollView = layout.getPurchasesCardScrollView();
            if (scrollView != null && cardId.equals(scrollView.card.Id)) {
                scrollView.setupPurchases(purchases);
                break;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 reloads the page at selectedIndex, whatever the request code; if that page
        // has no scroll view the method goes on to the extras below.
        if (resultCode == 2) {
            PurchasesCardScrollView scrollView = layouts[selectedIndex].getPurchasesCardScrollView();
            if (scrollView != null) {
                scrollView.reloadPurchases();
                return;
            }
        }

        // Every later branch reads extras, so a result without data ends here.
        if (data == null) {
            return;
        }

        String userReference = data.getStringExtra("CARD_USER_REFERENCE");
        CostCentre costCentre = data.getParcelableExtra("COST_CENTRE");
        ProjectCode projectCode = data.getParcelableExtra("PROJECT_CODE");

        // editable is true only when the returned user reference is empty and the cost centre and
        // project code are each missing or have an empty Token; any filled value makes it false.
        boolean editable = TextUtils.isEmpty(userReference) && (costCentre == null || TextUtils.isEmpty(costCentre.Token))
                && (projectCode == null || TextUtils.isEmpty(projectCode.Token));

        String reason = "";

        switch (requestCode) {
            // Reply from EditReference, started with request code 5 by startEditReference.
            case 5:
                switch (resultCode) {
                    case RESULT_OK:
                        String cardId = data.getStringExtra("CARD_ID");
                        if (cardId == null) {
                            return;
                        }

                        String authorizationId = data.getStringExtra("AUTHORIZATION_ID");
                        String transactionId = data.getStringExtra("TRANSACTION_ID");

                        for (PurchasesSwipeRefreshLayout layout : layouts) {
                            PurchasesCardScrollView scrollView = layout.getPurchasesCardScrollView();
                            if (scrollView != null && cardId.equals(scrollView.card.Id)) {
                                if (scrollView.purchases != null) {
                                    for (int i = 0; i < scrollView.purchases.length; i++) {
                                        Purchase purchase = scrollView.purchases[i];
                                        // A purchase is skipped unless its authorization id equals
                                        // a non-empty authorizationId or its transaction id equals
                                        // a non-empty transactionId. The first match is updated
                                        // and the loop stops.
                                        if (("".equals(authorizationId) || !authorizationId.equals(purchase.getAuthorizationId()))
                                                && ("".equals(transactionId) || !transactionId.equals(purchase.getTransactionId())))
                                            continue;

                                        purchase.setCardUserReference(userReference);
                                        purchase.setCostAndProject(costCentre, projectCode);

                                        LinearLayout container = (LinearLayout) scrollView.findViewById(R.id.purchase_container);

                                        // Purchase i sits at child i, or at child i + 1 when a
                                        // loading panel is the container's first child; with the
                                        // panel present, purchase 3 is child 4.
                                        int start = 0;
                                        if (container.getChildCount() > 0 && container.getChildAt(0).getId() == R.id.loadingPanel) {
                                            start++;
                                        }

                                        // The row is not drawn yet, so only the purchase data is
                                        // updated.
                                        if (container.getChildCount() <= start + i) {
                                            break;
                                        }

                                        LinearLayout purchaseLayout = (LinearLayout) container.getChildAt(start + i);
                                        scrollView.setCommandState(purchaseLayout, editable);

                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                }
                break;
            // Reply from PurchaseDetailsIssuing, started with request code 4 in onCreate's
            // push-notification path.
            case 4:
                reason = "";
                if (data.hasExtra("REASON")) {
                    reason = data.getStringExtra("REASON");
                }
                // A bad authorization id builds the pager that the push path in onCreate skipped.
                if ("BadAuthorizationId".equals(reason)) {
                    setupPager();
                } else if (data.hasExtra("FROM_PUSH_NOTIFICATION")) {
                    // Passes both push flags back to the caller, each defaulting to false, and
                    // closes this screen with RESULT_CANCELED.
                    Intent intent = new Intent();
                    intent.putExtra("FROM_PUSH_NOTIFICATION", data
                            .getBooleanExtra(
                                    "FROM_PUSH_NOTIFICATION",
                                    false));
                    intent.putExtra("AUTHORIZATION_PUSH_NOTIFICATION",
                            data.getBooleanExtra(
                                    "AUTHORIZATION_PUSH_NOTIFICATION",
                                    false));
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else if (data.hasExtra("OPENED_TAB")
                        && data.hasExtra("OPENED_ROW")
                        && data.hasExtra("CARD_USER_REFERENCE")) {
                    // OPENED_TAB indexes layouts and OPENED_ROW indexes that page's purchases;
                    // both default to 0.
                    int cardIndex = data.getIntExtra("OPENED_TAB", 0);
                    int itemIndex = data.getIntExtra("OPENED_ROW", 0);

                    if (layouts.length > cardIndex) {
                        PurchasesCardScrollView cardView = layouts[cardIndex].getPurchasesCardScrollView();
                        if (cardView.purchases != null && cardView.purchases.length > itemIndex) {
                            Purchase purchase = cardView.purchases[itemIndex];

                            purchase.setCardUserReference(userReference);
                            purchase.setCostAndProject(costCentre, projectCode);
                        }

                        //+1 skips the first child of the container. A row not drawn yet, as while
                        // the page reloads, is left alone.
                        LinearLayout container = (LinearLayout) cardView.findViewById(R.id.purchase_container);
                        if (container != null && container.getChildCount() > itemIndex + 1) {
                            LinearLayout purchaseView = (LinearLayout) container.getChildAt(itemIndex + 1);
                            cardView.setCommandState(purchaseView, editable);
                        }

                    }
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.issuing_purchases);

        Intent intent = getIntent();
        showSpinner();

        application = (IssuingApplication) getApplication();

        if (intent.hasExtra("card_number")) {
            cardNumber = intent.getStringExtra("card_number");
        }

        fromPushNotification = intent.hasExtra("FROM_PUSH_NOTIFICATION");
        // From a push notification with an authorization id, restored is set before super.onCreate
        // and the id is kept in pageName. The details screen then opens for request code 4 without
        // the pager being built; an empty id opens nothing.
        if (fromPushNotification && intent.hasExtra("AUTHORIZATION_ID")) {
            restored = true;
            super.onCreate(savedInstanceState);

            pageName = intent.getStringExtra("AUTHORIZATION_ID");
            if (!pageName.equals("")) {
                Intent detailsIntent = new Intent(this,
                        PurchaseDetailsIssuing.class);

                detailsIntent.putExtra("FROM_PUSH_NOTIFICATION", fromPushNotification);
                detailsIntent.putExtra("AUTHORIZATION_ID",
                        pageName);
                startActivityForResult(detailsIntent, 4);
            }
            return;
        }

        super.onCreate(savedInstanceState);

        // On re-creation the push flag and authorization id come back from the keys
        // onSaveInstanceState wrote, defaulting to false and empty.
        if (savedInstanceState != null) {
            fromPushNotification = savedInstanceState.getBoolean(
                    "FROM_PUSH_NOTIFICATION", false);

            pageName = savedInstanceState
                    .getString("AUTHORIZATION_ID", "");
        }

        setupPager();
    }

    @Override
    public final void executePendingRequest(int requestCode, String body,
                                      String deviceId, String sessionId) {
        // When this activity is not on top, restartPending is set and the request goes to the base
        // class.
        if (!isTopActivity()) {
            restartPending = true;
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
            return;
        }

        // Resubmits requests by code: 23 as an authorization search, 27 as a transaction search,
        // and 11 as a new ServerRequestTask built like the one in showCards.
        if (requestCode == 23) {
            searchAuthorizations(body, deviceId);
        } else if (requestCode == 27) {
            searchTransactions(body, deviceId);
        } else if (requestCode == 11) {
            ServerRequestTask requestTask = new ServerRequestTask(application, this, body, deviceId, 10);
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the two values that onCreate reads back on re-creation.
        outState.putBoolean("FROM_PUSH_NOTIFICATION",
                fromPushNotification);
        outState.putString("AUTHORIZATION_ID", pageName);

        super.onSaveInstanceState(outState);

    }
}
