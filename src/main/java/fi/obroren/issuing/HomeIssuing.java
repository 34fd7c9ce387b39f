/*
 * Home screen activity that, on creation, either requests a session token, sends the user to
 * registration, or builds a two-page pager with a main menu and a mobile refueling page. Push
 * intents from creation, onNewIntent or returned results all go through handlePushIntent, which
 * turns notification extras into a page key for openPage. Badge counts come back from the server
 * in handleResponse, which sums them into the three count fields and shows or hides the menu
 * counters. Returning from the purchases or messages screen zeroes that count and asks the server
 * to reset the badge, and the badge receiver is registered only between onResume and onPause.
 */
package fi.obroren.issuing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.EnumCodes;
import androidx.viewpager.widget.ViewPager;

import app.base.HomeClickListener;
import app.base.HomePageChangeListener;
import app.base.HomeResultListener;
import app.base.IssuingBaseActivity;
import app.base.ViewGroupListAdapter;

import app.compat.NotificationChannels;

import app.http.ApiResult;
import app.http.CardImageTask;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import tasks.BadgesReceiver;
import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Badge;
import fi.sbusiness.mobiili.release.R;

import androidx.core.app.ActivityCompat;

import app.util.PreferenceStore;

public class HomeIssuing extends IssuingBaseActivity implements ResponseCallback {

    public static final int NO_ACTION = 0;

    /**
     * Badge totals from the last badge response, saved to and restored from the instance state
     * under PURCHASES_NUMBER, BENEFITS_NUMBER and MESSAGES_NUMBER.
     */
    public int purchasesCount = 0;
    public int benefitsCount = 0;
    public int messagesCount = 0;
    /**
     * While true, loadHomeImage does nothing and the delayed image retry in handleResponse is
     * skipped.
     */
    public boolean imageLoaded = false;
    public boolean openingCards = false;
    /**
     * Set at the end of setupPages; onResume uses it to build the pages later if creation ended
     * without building them.
     */
    public boolean pagesSetUp = false;

    /**
     * Found on the main page in setupPages, so it is null until the pages exist; a failed response
     * with request ordinal 8 hides it.
     */
    public ProgressBar cardsLoadingIndicator;


    public IssuingApplication issuingApplication;
    /**
     * Created only on the normal creation path; a push launch or a duplicate launcher start
     * returns earlier and leaves it null, which onPause checks.
     */
    public BadgesReceiver badgesReceiver = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set during the base class's
        // creation.
        issuingApplication = (IssuingApplication) getApplication();

        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        // The assignment keeps the push flag for openPurchases and onSaveInstanceState; a push
        // launch skips the rest of creation, including the receiver and the page setup.
        if ((fromPushNotification = i.hasExtra("FROM_PUSH_NOTIFICATION"))) {
            handlePushIntent(i);
            return;
        }

        // If other activities already sit below this one and it was started from the launcher,
        // this copy finishes instead of opening a second home screen over them.
        if (!isTaskRoot()) {
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        badgesReceiver = new BadgesReceiver(2, this);

        // Only the counts are restored here; the counter views are filled from the next badge
        // response.
        if (savedInstanceState != null) {
            purchasesCount = savedInstanceState.getInt("PURCHASES_NUMBER");
            benefitsCount = savedInstanceState.getInt("BENEFITS_NUMBER");
            messagesCount = savedInstanceState.getInt("MESSAGES_NUMBER");
        }

        // Three-way choice: a registered, logged-in user with no token gets a token request, and
        // the pages are built later from a result or onResume; otherwise an empty token means
        // registration; a token already present builds the pages at once.
        if (getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("is_registered", false) && issuingApplication.token.equals("") && PreferenceStore.isLoggedIn(this)) {
            requestToken(new HomeResultListener(this));
            // handleResponse checks this flag after the token arrives to decide whether to load
            // the person.
            issuingApplication.sessionStarted = true;
        } else if (issuingApplication.token.equals("")) {
            startRegistration();
        } else {
            setupPages();
        }
    }

    /**
     * Re-reads the push flag from the intent, because onNewIntent and onActivityResult reuse this
     * method. A logged-out user goes straight to registration. For a push, the token is refreshed,
     * PageName overrides each default page, and AUTHORIZATION_ID is kept in pageName for
     * openPurchases. Example: an authorization push without PageName opens "transaction", which
     * leads to openPurchases.
     */
    public final void handlePushIntent(Intent i) {
        fromPushNotification = i.hasExtra("FROM_PUSH_NOTIFICATION");
        if (PreferenceStore.isLoggedIn(this)) {
            if (fromPushNotification) {
                i.putExtra("FROM_PUSH_NOTIFICATION", true);
                requestToken(self);

                String page = "";

                if (i.hasExtra("PageName")) {
                    page = i.getStringExtra("PageName");
                }

                if (i.hasExtra("AUTHORIZATION_ID")) {
                    pageName = i.getStringExtra("AUTHORIZATION_ID");
                }

                // Checked in this order, so an intent with several type flags uses the first
                // match. An information push with no PageName passes an empty key, which matches
                // no case in openPage.
                if (i.hasExtra("AUTHORIZATION_PUSH_NOTIFICATION") || i.hasExtra("REMINDER_PUSH_NOTIFICATION")) {
                    openPage(page.equals("") ? "transaction" : page);
                } else if (i.hasExtra("CUSTOMER_SERVICE_PUSH_NOTIFICATION")) {
                    openPage(page.equals("") ? "messages" : page);
                } else if (i.hasExtra("BENEFIT_PUSH_NOTIFICATION")) {
                    openPage(page.equals("") ? "coupon" : page);
                } else if (i.hasExtra("INFORMATION_PUSH_NOTIFICATION")) {
                    openPage(page);
                } else if (i.hasExtra("PASSWORD_RESET_PUSH_NOTIFICATION")) {
                    if (PreferenceStore.isLoggedIn(this)){
                        startRegistration();
                    }
                }
            }
            // Runs on every logged-in pass, whether or not the intent came from a push.
            clearPushExtras(i);
        } else {
            startRegistration();
        }
    }


    /**
     * Maps a page key to a pager page, the drawer or a child activity. The request codes passed
     * here (3 purchases, 8 messages, 6 benefits) are read back in onActivityResult, and unknown
     * keys do nothing.
     */
    public final void openPage(String page) {
        switch (page) {
            case "refueling":
                // The pager exists only after setupPages; before that the lookup fails and the
                // exception is swallowed, so the page switch is skipped.
                try {
                    ((ViewPager) findViewById(R.id.home_view_pager)).setCurrentItem(1);
                } catch (Exception e) {
                }
                break;
            case "transaction":
                openPurchases();
                break;
            case "coupon":
                startActivityForResult(new Intent(this, BenefitSelect.class), 6);
                break;
            case "front":
                try {
                    ((ViewPager) findViewById(R.id.home_view_pager)).setCurrentItem(0);
                } catch (Exception e) {
                }
                break;
            case "settings":
                unlockAndOpenDrawer();
                break;
            case "advancedsettings":
                startActivityForResult(new Intent(self, IssuingSettingsPage.class), 15);
                break;
            case "useragreement":
                showTermsPage();
                break;
            case "messages":
                startActivityForResult(new Intent(this, CustomerServiceMessages.class), 8);
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved with the counts, but onCreate reads back only the three counts.
        savedInstanceState.putBoolean("FROM_PUSH_NOTIFICATION", fromPushNotification);
        savedInstanceState.putString("AUTHORIZATION_ID", pageName);
        savedInstanceState.putInt("PURCHASES_NUMBER", purchasesCount);
        savedInstanceState.putInt("BENEFITS_NUMBER", benefitsCount);
        savedInstanceState.putInt("MESSAGES_NUMBER", messagesCount);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Authorization details go along only when the screen came from a push and an authorization ID
     * was stored; request code 3 makes the return reset the purchases badge.
     */
    public final void openPurchases() {
        Intent intent = new Intent(this, PurchasesIssuing.class);
        if (fromPushNotification && !pageName.equals("")) {
            requestToken(self);
            intent.putExtra("FROM_PUSH_NOTIFICATION", true);
            intent.putExtra("AUTHORIZATION_PUSH_NOTIFICATION", true);
            intent.putExtra("AUTHORIZATION_ID", pageName);
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Builds the layout, the drawer settings screen and a pager whose page order matters: main
     * menu at index 0 and mobile refueling at index 1, the indices used by openPage's "front" and
     * "refueling". It can run again from onActivityResult, which replaces the content view and
     * rebuilds both pages.
     */
    public final void setupPages() {
        setContentView(R.layout.issuing_home);
        setupSettingsScreen();

        ViewGroupListAdapter adapter = new ViewGroupListAdapter();

        ViewPager viewPager = findViewById(R.id.home_view_pager);
        viewPager.setAdapter(adapter);
        HomePageChangeListener pageChangeListener = new HomePageChangeListener(this, viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        LayoutInflater inflater = getLayoutInflater();

        LinearLayout homeMainView = (LinearLayout) inflater.inflate(R.layout.issuing_home_main, null);
        adapter.addView(homeMainView);

        // Each button gets a HomeClickListener with its own action number, 0 to 4 across both
        // pages.
        homeMainView.findViewById(R.id.home_purchases_btn).setOnClickListener(new HomeClickListener(this, 0));
        homeMainView.findViewById(R.id.home_benefits_btn).setOnClickListener(new HomeClickListener(this, 1));
        homeMainView.findViewById(R.id.home_cards_btn).setOnClickListener(new HomeClickListener(this, 2));
        homeMainView.findViewById(R.id.get_nearest_location_btn).setOnClickListener(new HomeClickListener(this, 3));

        bindFooterButtons(homeMainView);

        LinearLayout mobileRefuelingView = (LinearLayout) inflater.inflate(R.layout.issuing_mobile_refueling, null);
        adapter.addView(mobileRefuelingView);

        mobileRefuelingView.findViewById(R.id.open_s_mobile_button).setOnClickListener(new HomeClickListener(this, 4));

        // Header shows the first page out of the page count; with both pages added this is the
        // title followed by " 1/2".
        String aaSBusiness = getString(R.string.aa_s_business) + " 1/" + adapter.views.size();
        ((TextView) findViewById(R.id.textHeaderCenter)).setText(aaSBusiness);


        cardsLoadingIndicator = homeMainView.findViewById(R.id.cards_loading_indicator);

        // Badges and, on Android 13 and later, the notification and exact-alarm permissions are
        // requested only for a logged-in user.
        if (PreferenceStore.isLoggedIn(this)) {
            requestBadges("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM}, 2);
            }
        }
        pagesSetUp = true;
    }

    /**
     * Starts the reset request on the thread pool, and the reply arrives through handleResponse;
     * exceptions while creating or starting the task are only logged. Types used here are 0 after
     * purchases and 2 after messages.
     */
    public final void requestBadgeReset(int badgeType, String body) {
        try {
            ServerRequestTask requestTask = new ServerRequestTask(issuingApplication, this, body, badgeType);
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e("HomeIssuing", "Request Badge Reset error: " + e.toString());
        }
    }

    /**
     * Sent only for a logged-in user; the reply is handled in handleResponse, which rebuilds all
     * three counters from it.
     */
    public final void requestBadges(String body) {
        if (PreferenceStore.isLoggedIn(this)) {
            ServerRequestTask task = new ServerRequestTask(issuingApplication, this, body, 3, (byte) 0);
            // Code 8 lets executePendingRequest repeat this request with the same body.
            task.requestCode = 8;
            task.path = "badge/search?cardId=" + null;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs only while no image has loaded and a token exists, and otherwise does nothing. onResume
     * and the token response both call it, and request code 21 lets executePendingRequest repeat
     * it.
     */
    public final void loadHomeImage() {
        if (!imageLoaded) {
            if (!issuingApplication.token.equals("")) {
                CardImageTask task = new CardImageTask(issuingApplication, this, "", 1);
                task.application = issuingApplication;
                task.target = this;
                task.requestCode = 21;
                task.path = "/settings/mobile/image";
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result still carrying the push flag rebuilds the pages first; the request code then
        // chooses the follow-up.
        if (data != null) {
            if (data.hasExtra("FROM_PUSH_NOTIFICATION")) {
                clearPushExtras(data);
                setupPages();
            }
        }

        // Code 1: the returned data is handled like a push intent, then either registration starts
        // or all badges are refreshed.
        if (requestCode == 1) {
            if (data != null) {
                handlePushIntent(data);
            }
            if (data != null && data.hasExtra("open_registration")) {
                startRegistration();
            } else {
                requestBadges("");
            }

        } else if (requestCode == 3) {
            // Only when the menu exists, that is after setupPages: the purchases counter is
            // hidden, zeroed and badge type 0 is reset on the server.
            LinearLayout menuMainLayout = (LinearLayout) findViewById(R.id.menuMainLayout);
            if (menuMainLayout != null) {
                ((TextView) findViewById(R.id.purchases_number)).setVisibility(View.GONE);
                purchasesCount = 0;
                ((TextView) findViewById(R.id.purchases_number)).setText(String.valueOf(purchasesCount));
                requestBadgeReset(0, "");
            }
        } else if (requestCode == 8) {
            // Same as for purchases, but for the messages counter and badge type 2.
            LinearLayout menuMainLayout = (LinearLayout) findViewById(R.id.menuMainLayout);
            if (menuMainLayout != null) {
                ((TextView) findViewById(R.id.messages_number)).setVisibility(View.GONE);
                messagesCount = 0;
                ((TextView) findViewById(R.id.messages_number)).setText(String.valueOf(messagesCount));
                requestBadgeReset(2, "");
            }
        } else if (requestCode == 6) {
            // Returning from benefits refreshes all badges instead of resetting one.
            requestBadges("");
        } else if (requestCode == 11) {
            // Registration result: no data keeps the current screen, AlreadyRegistered restarts
            // registration, RegistrationDone or logged_in builds the pages, and anything else
            // returns unchanged.
            if (data == null) {
                return;
            } else if (!data.hasExtra("AlreadyRegistered")) {
                if (!(data.hasExtra("RegistrationDone") || data.hasExtra("logged_in"))) {
                    return;
                }
                setupPages();
                return;
            }
            startRegistration();


        } else if (requestCode == 14) {
            if (data != null) {
                if (data.hasExtra("open_registration")) {
                    startRegistration();
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered on every resume and removed in onPause, so badge broadcasts reach this screen
        // only while it is in the foreground; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
        // out.
        ContextCompat.registerReceiver(this, badgesReceiver, new IntentFilter("BadgesMessageReceiver"), ContextCompat.RECEIVER_NOT_EXPORTED);

        loadHomeImage();

        openingCards = false;
        // Builds the pages here when creation took the token or registration path and a token is
        // now present.
        if (!pagesSetUp) {
            if (issuingApplication != null) {
                if (!issuingApplication.token.equals("")) {
                    setupPages();
                }
            }
        }
    }

    @Override
    public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        if (isTopActivity()) {
            if (requestCode == 8) {
                requestBadges(body);
            } else if (requestCode == 24) {
                // For code 24 sessionId holds the badge type as a decimal string; a non-numeric
                // value throws NumberFormatException.
                requestBadgeReset(Integer.valueOf(sessionId), body);
            } else if (requestCode == 21) {
                loadHomeImage();
            } else {
                super.executePendingRequest(requestCode, body, deviceId, sessionId);
            }
        } else {
            restartPending = true;
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is swallowed.
        try {
            if (badgesReceiver != null) {
                unregisterReceiver(badgesReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public final void handleResponse(ApiResult result) {
        // Branches on whether EnumCodes.ordinal(result.status) is nonzero or zero; EnumCodes.ordinal(result.requestCode)
        // then picks the case.
        if (EnumCodes.ordinal(result.status) != 0) {
            switch (EnumCodes.ordinal(result.requestCode)) {
                case 8:
                    // Depends on setupPages having set the indicator.
                    cardsLoadingIndicator.setVisibility(View.GONE);
                    break;
                case 20:
                    // Retry loading the home image after a short delay
                    if (result.status != 9 && !imageLoaded) {
                        // A status of 9 or an image already loaded skips the retry. The 2000 ms
                        // delay is posted on the home image view, so no retry is scheduled when
                        // that view is missing.
                        if (findViewById(R.id.imageHomeMain) != null) {
                            findViewById(R.id.imageHomeMain).postDelayed(new DispatchRunnable(this, result, 18, false), 2000L);
                        }

                    }
                    break;
                default:
                    super.handleResponse(result);
                    break;
            }
        } else {
            switch (EnumCodes.ordinal(result.requestCode)) {
                case 1:
                    // Token response: the base class handles it first, and since a token now
                    // exists the home image load can start.
                    super.handleResponse(result);
                    loadHomeImage();

                    String person;
                    // Read under the application's lock. The user person is loaded only once the session
                    // has started and no person is known yet.
                    synchronized (issuingApplication) {
                        person = issuingApplication.ticket;
                    }

                    if (issuingApplication.sessionStarted && "".equals(person)) {
                        loadContextPerson("");
                    }
                    break;
                case 7:
                    // Fields are zeroed first so totals do not carry over between responses, then
                    // each badge's counts are added; for example, badges with AuthorizationCount 2
                    // and 1 give purchasesCount 3.
                    Badge[] badges = Badge.fromJsonList(result.message);

                    purchasesCount = 0;
                    benefitsCount = 0;
                    messagesCount = 0;

                    for (Badge b : badges) {
                        purchasesCount += b.AuthorizationCount;
                        benefitsCount += b.CouponCount;
                        messagesCount += b.MessageCount;
                    }

                    // The views are updated only when the pager and menu exist; the counts stay in
                    // the fields either way.
                    ViewPager view = findViewById(R.id.home_view_pager);
                    if (view != null) {
                        LinearLayout menuMainLayout = view.findViewById(R.id.menuMainLayout);
                        if (menuMainLayout != null) {

                            // A zero count hides its counter instead of showing 0, and any other
                            // value is shown as its number.
                            if (purchasesCount != 0) {
                                ((TextView) findViewById(R.id.purchases_number)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.purchases_number)).setText(String.valueOf(purchasesCount));
                            } else {
                                ((TextView) findViewById(R.id.purchases_number)).setVisibility(View.GONE);
                            }

                            if (benefitsCount != 0) {
                                ((TextView) findViewById(R.id.benefits_number)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.benefits_number)).setText(String.valueOf(benefitsCount));
                            } else {
                                ((TextView) findViewById(R.id.benefits_number)).setVisibility(View.GONE);
                            }

                            if (messagesCount != 0) {
                                ((TextView) findViewById(R.id.messages_number)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.messages_number)).setText(String.valueOf(messagesCount));
                            } else {
                                ((TextView) findViewById(R.id.messages_number)).setVisibility(View.GONE);
                            }
                        }
                    }

                    break;
                // A successful image response needs no work here.
                case 20:
                    break;
                default:
                    super.handleResponse(result);
                    break;
            }
        }
    }
}
