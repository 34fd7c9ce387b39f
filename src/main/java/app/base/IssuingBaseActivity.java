/*
 * Base activity that links each screen to the shared IssuingApplication and to the server tasks it
 * starts on the AsyncTask thread pool. onResult(int, Bundle) unpacks an ApiResult from the bundle
 * and passes it to handleResponse, which acts on the request code and the status. When a response
 * needs authentication, the request goes into pendingRequests and one token request starts. A
 * successful token response then fetches the mobile settings and replays the queued requests
 * newest first through executePendingRequest. The lifecycle overrides keep AppState in step: they
 * arm its delayed tasks on pause, and on resume they mark this activity as the target or prompt
 * for the PIN. The remaining methods set up shared views such as the header, drawer, push
 * switches, footer, toasts, dialogs and web pages.
 */
package app.base;

import android.Manifest;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.GoogleApiAvailability;

import app.tasks.DispatchRunnable;
import app.http.ApiResult;
import app.http.CardImageTask;
import app.http.ModeRequestTask;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;
import x2.PendingRequest;
import x2.PendingRequestQueue;
import app.util.PreferenceStore;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingDeprecatedVersion;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.issuing.PromptPin;
import fi.obroren.issuing.pincodeviewer.PinCodeViewerActivity;
import fi.obroren.model.Card;
import fi.obroren.model.Person;
import fi.obroren.pushNotification.RegistrationIntentService;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Activity class for all the Activity classes. Provides
 * shared functionality across other page/activity based UI classes.
 */
public abstract class IssuingBaseActivity extends androidx.fragment.app.FragmentActivity implements DialogResultListener, ResultCallback, ResponseCallback {

    public static final int INITIAL_STATE = 0;

    public CallbackResultReceiver resultReceiver;  // Member class for the result receiver to handle the server request callback
    public IssuingApplication application; // Shared data across activity based classes
    /**
     * Set to this in onCreate, so it is null before onCreate runs.
     */
    public IssuingBaseActivity self;
    public Toast toast;
    public final PendingRequestQueue pendingRequests; // pendingRequests is for safety if the token has expired and there are pending requests to the server
    public AnimatorListenerAdapter animatorListener;
    public final Intent resultIntent; // Result intent handed back to the calling activity
    public boolean fromPushNotification; // indicates if the activity was opened from a push notification
    public String pageName; // page name from a push notification
    /**
     * When true, onCreate returns early, so resultReceiver and footerTopMargin are not set up.
     */
    public boolean restored;
    public String className; // class name
    public String pendingPhoneNumber; // handles native call dialog
    /**
     * Set by executePendingRequest when this activity is not on top. The next onResume clears it
     * and recreates the activity from its own intent.
     */
    public boolean restartPending;
    public final int coverDelayMs;
    public final int coverFadeMultiplier;
    public LinearLayout coveredLayout;
    public View coverView;
    public final Handler handler;
    public final DeferredActionRunnable coverFadeTask;
    public boolean tokenRequestInProgress; // Indicates whether the server is already processing a token request from the device
    /**
     * Zero means not loaded yet. onCreate fills it from the normal footer margin dimension only
     * while it is still zero.
     */
    public int footerTopMargin;
    /**
     * Must be set before the VerifyCardOpeningOrClosing dialog result arrives, because
     * onResult(String) reads its Id and flag without a null check.
     */
    public Card cardToToggle;
    /**
     * Written by showCallDialog and read by onResult(String) when the PromptPhoneCall dialog
     * confirms.
     */
    public String callPhoneNumber;

    public IssuingBaseActivity() {
        // The queue's list is replaced with a fresh ArrayList, and handleResponse then reads and
        // writes pendingRequests.requests directly as a stack.
        PendingRequestQueue queue = new PendingRequestQueue(0);
        queue.requests = new ArrayList<>();
        pendingRequests = queue;
        animatorListener = null;
        resultIntent = new Intent();
        fromPushNotification = false;
        pageName = "";
        restored = false;
        className = "";
        pendingPhoneNumber = "";
        restartPending = false;
        coverDelayMs = 1000;
        coverFadeMultiplier = 10;
        coveredLayout = null;
        coverView = null;
        handler = new Handler();
        coverFadeTask = new DeferredActionRunnable(2, this);
        tokenRequestInProgress = false;
        footerTopMargin = 0;
        cardToToggle = null;
        callPhoneNumber = null;
    }

    /**
     * True only when AppState's listener target is this exact instance and AppState has not
     * flagged a refresh. onResume sets the target and clears refreshNeeded, so this usually turns
     * true after the activity resumes.
     */
    public final boolean isTopActivity() {
        boolean isTopActivity = this == (IssuingBaseActivity) TargetListener.INSTANCE.target;
        boolean refreshNeeded = AppState.INSTANCE.refreshNeeded;

        return isTopActivity && !refreshNeeded;
    }

    /**
     * Logs out only if a login is stored, then finishes this activity and every activity below it
     * in the same task that shares its affinity.
     */
    public final void exitApp() {
        if (PreferenceStore.isLoggedIn(IssuingBaseActivity.this))
            PreferenceStore.logout(IssuingBaseActivity.this);

        resultIntent.putExtra("EXIT", true);
        this.setResult(RESULT_CANCELED);
        finishAffinity();
    }

    /**
     * These final wrappers give the lifecycle overrides below a fixed call into the
     * FragmentActivity implementation before they add their own work.
     */
    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void dispatchCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void dispatchPause() {
        super.onPause();
    }

    public final void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void dispatchResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchActivityResult(requestCode, resultCode, data);

        // The EXIT flag comes back from a child that called exitApp or set it itself, so the exit
        // spreads down the back stack one activity at a time.
        if (data != null && data.getBooleanExtra("EXIT", false)) {
            exitApp();
            return;
        } else if (requestCode == 17 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, PinCodeViewerActivity.class);
            intent.putExtra("CARD_ID", data.getStringExtra("CARD_ID"));
            startActivity(intent);
        }

        // Code 11 is the code startRegistration and the service-terms check use. Results marked
        // opened_from_registration skip this reset of the token flag and the reload.
        if ((requestCode == 1 || requestCode == 11) && data != null && !data.hasExtra("opened_from_registration")) {
            tokenRequestInProgress = false;

            String ticket;
            synchronized (application) {
                ticket = application.ticket;
            }
            // With no ticket yet, the context person is loaded first (request 7), and its success
            // handler stores the ticket and then loads the cards.
            if ("".equals(ticket))
                loadContextPerson("");

            // startPushRegistration does nothing until a token exists, and it registers at most
            // once per application.
            startPushRegistration();
        }
    }

    @Override
    public void onBackPressed() {
        // The push flag travels back in resultIntent so that the caller can tell this screen was
        // opened from a notification. resultIntent may also carry CARDS_DIRTY, which is set after
        // a card open or close succeeds.
        if (fromPushNotification)
            resultIntent.putExtra("FROM_PUSH_NOTIFICATION", fromPushNotification);

        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dispatchCreate(savedInstanceState);

        // className feeds the PromptPin check in onResume and the login and registration checks in
        // handleResponse.
        className = getClass().getSimpleName();
        application = (IssuingApplication) this.getApplication();
        self = this;

        // AppState keeps the application so that onPause and onResume can read sessionStarted and
        // toastsEnabled through state.application.
        AppState.INSTANCE.application = application;

        if (restored) {
            // Minimize execution if instance state is restored
            return;
        }

        // Reference of the callback after the server response
        resultReceiver = new CallbackResultReceiver(new Handler());
        // Responses delivered through the receiver reach onResult(int, Bundle) only while this
        // callback is attached. onPause clears it and onResume restores it.
        resultReceiver.callback = this;

        if (footerTopMargin == 0) {
            // Save original margin of the footer
            footerTopMargin = (int) getResources().getDimension(R.dimen.aa_home_footer_top_margin_normal);

            getResources().getDimension(R.dimen.aa_home_footer_top_margin_opened);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        dispatchPause();

        // The AppState timers are armed only after a successful token response has set
        // sessionStarted.
        if (application.sessionStarted) {
            AppState state = AppState.INSTANCE;
            state.paused = true;
            Handler stateHandler = state.handler;
            // Removing the three tasks before posting them again keeps repeated pauses from
            // stacking copies of each task. Each one is timed from the latest pause.
            stateHandler.removeCallbacks(state.staleTask);
            stateHandler.removeCallbacks(state.refreshTask);
            stateHandler.removeCallbacks(state.exitTask);

            if (state.application.sessionStarted) {
                // Schedule the delayed state tasks
                stateHandler.postDelayed(state.staleTask, 1800000L);
                // Delays: stale after 1800000 ms (30 min), refresh after 10000 ms (10 s), exit
                // after 300000 ms (5 min). None of them is cancelled in onResume, which only
                // clears the paused and refreshNeeded flags.
                stateHandler.postDelayed(state.refreshTask, 10000L);
                stateHandler.postDelayed(state.exitTask, 300000L);
            }
            // Turns toasts off while in the background: showToast returns early while toastsEnabled is
            // false. onResume and onRequestPermissionsResult turn them back on.
            state.application.toastsEnabled = false;
        }

        // Release the callback while paused
        if (resultReceiver != null) {
            resultReceiver.callback = null;
        }

        // With null, the focused view, if any, is used, so the keyboard does not stay open over
        // the next screen.
        hideSoftKeyboard(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A permission dialog pauses the activity, and onPause turns toasts off, so they are
        // turned back on here before the denial toast below can show.
        application.toastsEnabled = true;

        // Only CALL_PHONE results are handled. Any other permission in the array is ignored here
        // and passed to the superclass afterwards.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // When permission is granted but no number is waiting, the loop continues and
                    // nothing is called or cleared.
                    if (pendingPhoneNumber.equals("")) {
                        continue;
                    }
                    PreferenceStore.callPhone(IssuingBaseActivity.this, pendingPhoneNumber);
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                    self.showToast(self.getResources().getString(R.string.aa_check_your_phone_settings));
                } else {
                    continue;
                }
                // Clearing the number after a call or a denial keeps a later permission result
                // from placing the call again.
                pendingPhoneNumber = "";
            }
        }

        dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        dispatchResume();

        AppState state = AppState.INSTANCE;
        // Resuming cancels the refresh flag that isTopActivity checks, so queued requests can run
        // on this activity again.
        state.paused = false;
        state.refreshNeeded = false;
        state.application.toastsEnabled = true;

        // PromptPin never becomes the target, so the activity below it stays the one that handles
        // replays.
        if (!className.equals("PromptPin")) {
            TargetListener.INSTANCE.target = this;

            // The PIN prompt is needed only when a login is stored, AppState marked the session
            // stale, and the PIN has not been verified yet. In that case the receiver callback is
            // not attached and restartPending is left for a later resume.
            if (PreferenceStore.isLoggedIn(this) && state.stale && !application.pinVerified) {
                Intent promptPinIntent = new Intent(self, PromptPin.class);
                promptPinIntent.putExtra("pin_prompt", true);
                // REORDER_TO_FRONT brings an existing PromptPin to the top instead of stacking a
                // second one.
                promptPinIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                self.startActivity(promptPinIntent);
            } else { // Normal Initialization
                if (resultReceiver != null) {
                    resultReceiver.callback = this;
                }
                if (restartPending) {
                    restartPending = false;
                    Intent intent = getIntent();
                    // finish then startActivity with the same intent recreates the screen, so a
                    // request skipped while it was in the background runs against a fresh
                    // instance.
                    finish();
                    startActivity(intent);
                }
            }
        }
    }

    public final void handleDeprecatedVersion(ApiResult result){
        try {
            // Any exception while checking the version is swallowed, so a bad version value never
            // stops the rest of the token success handling.
            boolean depVersion = PreferenceStore.isDeprecatedVersion(result.version);
            if(depVersion) {
                Intent intent = new Intent(this, IssuingDeprecatedVersion.class);
                startActivity(intent);
            }
        } catch(Exception e) {
        }
    }

    /**
     * The spinner container and its progress bar are optional. Layouts without R.id.spinner are
     * silently skipped.
     */
    public final void showSpinner() {
        View spinner = findViewById(R.id.spinner);
        if (spinner != null) {
            PreferenceStore.styleProgressBar((ProgressBar) findViewById(R.id.progressbar), this);
            spinner.setVisibility(View.VISIBLE);
        }
    }

    public final void hideSpinner() {
        View spinner = findViewById(R.id.spinner);

        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    public final void lockDrawerHideIcon() {
        ImageView rightIcon = findViewById(R.id.imageHeaderRight);
        // Unlike the drawer, the right header icon is required: requireNonNull throws when the
        // layout lacks imageHeaderRight.
        Objects.requireNonNull(rightIcon).setVisibility(View.GONE);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public final void unlockAndOpenDrawer() {
        // Unlock the navigation drawer menu and open the right-hand drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // A layout without a right-hand drawer throws.
            drawer.openDrawer(Gravity.RIGHT);
        }
    }

    public final void startServiceWithExtras(Intent intent) {
        // The receiver, the server address, the protocol and the current token are attached so
        // that the service can make the call and send its result back to this activity.
        intent.putExtra("IssuingResultReceiver", resultReceiver);
        intent.putExtra("BASE_URL", application.getIssuingUrl());
        intent.putExtra("PROTOCOL", application.getProtocol());
        String token;
        // The token is read while holding the application's lock, as every ticket read in this
        // class is too.
        synchronized (application) {
            token = application.token;
        }
        intent.putExtra("TOKEN", token);
        startService(intent);
    }

    public void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // When another activity is the target or a refresh is pending, the request is not
        // re-queued here. restartPending instead makes the next onResume recreate the activity.
        if (!isTopActivity()) {
            restartPending = true;
            return;
        }

        // Execute pending requests of ticket
        if (requestCode == 9) {
            String ticket;
            synchronized (application) {
                ticket = application.ticket;
            }
            if (ticket.equals(""))
                loadContextPerson(body);
            else
                loadCards(body);
            return;
        }

        if (requestCode == 7) {
            loadContextPerson(body);
            return;
        }

        // Execute pending requests for mobile settings (settings/mobile)
        if (requestCode == 20) {
            // Replays the settings fetch with the stored body, using the same path and request
            // code as the fetch started after a token is granted.
            ServerRequestTask task = new ServerRequestTask(application, this, body, 17, (byte) 0);
            task.requestCode = 20;
            task.path = "settings/mobile";
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            return;
        }

        // Execute pending requests for mobile settings (settings/mobile)
        if (requestCode == 34) {
            // The stored body is not used for 34. sendMobileSettings rebuilds the payload from the
            // current preferences.
            sendMobileSettings();
            return;
        }

        // Execute pending requests of card open/close
        if (requestCode == 25) {
            // sessionId holds the action that was sent. For example, sessionId "open" and card
            // "A1" give isClosed true, so sendCardOpenClose builds the path "card/A1/open" again.
            boolean open = sessionId.equals("open");
            sendCardOpenClose(this, deviceId, open);
            return;
        }

        androidx.activity.result.EnumNames.actionName(requestCode);
    }

    public void handleResponse(ApiResult result) {
        // The switch uses this mapped value. The failure block after the switch reads
        // result.status directly.
        int status = androidx.fragment.app.EnumCodes.ordinal(result.status);
        String sessionId = result.sessionId;
        String deviceId = result.deviceId;
        int requestCode = result.requestCode;
        switch (status) {
            case 0: // success
                if (requestCode == 2) {
                    // On token success the order matters: the token is stored and the in-progress
                    // flag cleared before the queue is replayed, so replayed requests use the new
                    // token.
                    application.setToken(result.message);
                    tokenRequestInProgress = false;
                    application.sessionStarted = true;
                    handleDeprecatedVersion(result);

                    // Registration doesn't fetch the settings from the server
                    if(!(this instanceof IssuingRegistration)) {
                        // Registration is excluded because it takes no settings. All other screens
                        // refresh settings on every new token, which also re-checks whether the
                        // service terms were accepted.
                        ServerRequestTask settingsTask = new ServerRequestTask(application, this, "", 17, (byte) 0);
                        settingsTask.requestCode = 20;
                        settingsTask.path = "settings/mobile";
                        settingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }

                    // Execute the pendingRequests if any, newest first
                    while (true) {
                        ArrayList queue = pendingRequests.requests;
                        PendingRequest request;
                        if (queue.size() > 0) {
                            int last = queue.size() - 1;
                            request = (PendingRequest) queue.get(last);
                            queue.remove(last);
                        } else {
                            request = null;
                        }
                        if (request == null) {
                            break;
                        }
                        executePendingRequest(request.requestCode, request.body, request.deviceId, request.sessionId);
                    }
                    startPushRegistration();
                } else if (requestCode == 9) {
                    // The parsed cards replace the application's array while its lock is held.
                    Card[] cards = Card.fromJson(result.message);
                    synchronized (application) {
                        application.cards = cards;
                    }

                    // Each card starts two tasks on the thread pool: a ServerRequestTask built
                    // with the card's Id, and a CardImageTask under request code 43 that targets
                    // the card and loads its ListImage path. Both are added to the application's
                    // pending-request list when that list exists.
                    for (Card card : cards) {
                        AsyncTask transactionTask = new ServerRequestTask(application, self, "", card.Id, 10);
                        if (application.getPendingRequests() != null) {
                            application.getPendingRequests().add(transactionTask);
                        }
                        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                        transactionTask.executeOnExecutor(executor, new String[0]);
                        CardImageTask imageTask = new CardImageTask(application, self, "", 0);
                        imageTask.target = card;
                        imageTask.requestCode = 43;
                        imageTask.path = card.ListImage;
                        if (application.getPendingRequests() != null) {
                            application.getPendingRequests().add(imageTask);
                        }
                        imageTask.executeOnExecutor(executor, new String[0]);
                    }
                    // The spinner is hidden once the tasks have been started, before any of them
                    // has finished.
                    hideSpinner();
                } else if (requestCode == 25) {
                    // After request was successful set correct opening status
                    Card[] cards = application.getCards();
                    for (Card card : cards) {
                        if (card.Id.equals(deviceId)) {
                            // The closed flag is set from the action that succeeded: "close" marks
                            // the card closed, and any other value marks it open.
                            card.IsTemporarilyClosed = "close".equals(sessionId);
                            application.setCards(cards);
                            // CARDS_DIRTY goes back to the caller in resultIntent through
                            // onBackPressed or finishCanceled.
                            resultIntent.putExtra("CARDS_DIRTY", true);
                            break;
                        }
                    }
                } else if (requestCode == 7) {
                    // Store the ticket and reload the cards
                    Person person = Person.fromJson(result.message);
                    if (person != null) {
                        // Storing the person's Id as the ticket lets loadCards build the cards
                        // path. The original body is not carried over, and loadCards is called
                        // with an empty body.
                        application.setTicket(person.Id);
                        loadCards("");
                    }
                } else if (requestCode == 20) {
                    // Store the app settings in the preferences
                    String settings = result.message;

                    try {
                        // All ten fields are read before anything is written, so a missing or
                        // mistyped field throws and no setting is stored.
                        JSONObject object = new JSONObject(settings);
                        boolean adsAllowed = object.getBoolean("AdsAllowed");
                        boolean couponsAllowed = object.getBoolean("CouponsAllowed");
                        boolean authorizationPushAllowed = object.getBoolean("AuthorizationPushAllowed");
                        boolean customerRefPushAllowed = object.getBoolean("CustomerReferencePushAllowed");
                        boolean couponPushAllowed = object.getBoolean("CouponPushAllowed");
                        boolean messagePushAllowed = object.getBoolean("MessagePushAllowed");
                        // AnyPushAllowed is stored negated. sendMobileSettings negates it again
                        // when sending, so the server gets its own value back. The switch in
                        // setupPushSettings shows the stored negated flag.
                        boolean anyPushAllowed = !object.getBoolean("AnyPushAllowed");
                        int languageId = object.getInt("LanguageId");
                        String languageAbbreviation = object.getString("LanguageAbbreviation");
                        String languageName = object.getString("LanguageName");

                        PreferenceStore.putBoolean(this, "AdsAllowed", adsAllowed);
                        PreferenceStore.putBoolean(this, "CouponsAllowed", couponsAllowed);
                        PreferenceStore.putBoolean(this, "AuthorizationPushAllowed", authorizationPushAllowed);
                        PreferenceStore.putBoolean(this, "CustomerReferencePushAllowed", customerRefPushAllowed);
                        PreferenceStore.putBoolean(this, "CouponPushAllowed", couponPushAllowed);
                        PreferenceStore.putBoolean(this, "MessagePushAllowed", messagePushAllowed);
                        PreferenceStore.putBoolean(this, "AnyPushAllowed", anyPushAllowed);
                        PreferenceStore.putString(this, "LanguageId", Integer.valueOf(languageId).toString());
                        PreferenceStore.putString(this, "LanguageAbbreviation", languageAbbreviation);
                        PreferenceStore.putString(this, "LanguageName", languageName);

                    } catch (Exception e) {
                    }

                    // The drawer switches are refreshed from the values just stored.
                    // setupPushSettings returns early on layouts without a drawer.
                    setupPushSettings();
                    // Open the service terms if they haven't been accepted
                    String responseJson = result.message;
                    try {
                        JSONObject jsonObj = new JSONObject(responseJson);
                        boolean serviceTermsAccepted = jsonObj.getBoolean("ServiceTermsAccepted");
                        // A missing ServiceTermsAccepted field throws into the empty catch and
                        // opens nothing. Only an explicit false starts registration under code 11.
                        if (!serviceTermsAccepted) {
                            Intent registrationIntent = new Intent(this, IssuingRegistration.class);
                            registrationIntent.putExtra("ServiceTermsAccepted", false);
                            startActivityForResult(registrationIntent, 11);
                        }
                    } catch (Exception e) {
                    }
                } else if (requestCode == 11) {
                    // The DisposableFunds update has no lock and does not call setCards, so it
                    // changes the Card objects in place.
                    hideSpinner();
                    // Update the card's disposable funds if found
                    Card[] cards = application.getCards();
                    try {
                        for (Card item : cards) {
                            // The Id is compared case-insensitively. Any exception ends the loop
                            // silently, including a null card array or a message that cannot be
                            // parsed.
                            if (item.Id.equalsIgnoreCase(deviceId)) {
                                JSONObject message = new JSONObject(result.message);
                                item.disposableFunds = message.getDouble("DisposableFunds");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 2: // authentication required
                androidx.activity.result.EnumNames.actionName(requestCode);

                // If password has been changed => display message
                if (requestCode == 2 && PreferenceStore.isLoggedIn(self) && !className.contains("LoginIssuing") && !className.contains("IssuingRegistration")) {
                    showToast(getString(R.string.aa_session_expired_and_password_changed));
                    PreferenceStore.logout(self);
                    self.setResult(RESULT_CANCELED);
                    // finishAffinity clears this task's stack before HomeIssuing starts fresh. The
                    // return skips the failure block after the switch.
                    self.finishAffinity();
                    startActivity(new Intent(self, HomeIssuing.class));
                    return;
                }

                // Prepare pending requests
                String requestBody = result.requestBody;
                // Queues a request only when every part needed to replay it is present. The
                // request body is kept with it for the replay, and requestCode 0 is never
                // queued.
                if (requestCode != 0 && requestBody != null && deviceId != null && sessionId != null) {
                    ArrayList queue = pendingRequests.requests;
                    PendingRequest request = new PendingRequest();
                    request.requestCode = requestCode;
                    request.body = requestBody;
                    request.deviceId = deviceId;
                    request.sessionId = sessionId;
                    queue.add(request);
                }

                // Ask for a new token
                requestToken(this);
                break;
            case 1: // bad request
                Log.e("IssuingActivity", "BAD_REQUEST " + result.message);
                break;
            case 5: // network timeout
                showToast(getResources().getString(R.string.aa_network_timeout));
                break;
            case 6: // network error
                showToast(getResources().getString(R.string.aa_check_your_network));
                break;
            case 7: // malformed url
                Log.e("IssuingActivity", "Malformed url. Has the url been changed?");
                break;
            case 8:
                Log.e("IssuingActivity", "Unhandled error: ".concat(androidx.activity.result.EnumNames.actionName(requestCode)));
                break;
        }

        // On failure, hand these requests to a delayed runnable
        if (result.status != 1) {
            // A token request that failed lets the next one start.
            if (requestCode == 2) {
                tokenRequestInProgress = false;
            }
            int res = androidx.fragment.app.EnumCodes.ordinal(requestCode);
            if (res == 24 || res == 33) {
                if (findViewById(R.id.textHeaderCenter) != null) {
                    findViewById(R.id.textHeaderCenter).postDelayed(new DispatchRunnable(this, result, 18, false), 2000L);
                }
            }
        }
    }

    public final void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
        // hideSoftKeyboard in onPause.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * onResult() is the callback function that will be called from its interface
     * @param result name of the alert fragment wants to return
     */
    @Override
    public void onResult(String result) {
        if (result.equals("VerifyCardOpeningOrClosing")) {
            // Server is processing the request
            sendCardOpenClose(this, cardToToggle.Id, cardToToggle.IsTemporarilyClosed);
            cardToToggle.IsTemporarilyClosed = !cardToToggle.IsTemporarilyClosed;
        } else if (result.equals("PromptPhoneCall")) {
            // Call the card issuer to inquire about the card
            PreferenceStore.callPhone(this, callPhoneNumber);
        }
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        resultData.toString();
        // Only result codes 0 and 1 carry a response. A missing ASYNCTASK_RESPONSE entry is
        // ignored.
        if (resultCode == 0 || resultCode == 1) {
            ApiResult response = (ApiResult) resultData.getSerializable("ASYNCTASK_RESPONSE");
            if (response != null) {
                handleResponse(response);
            }
        }
    }

    public final void showToast(String message) {
        // The previous toast is cancelled before the enabled check, so a message sent while toasts
        // are off still hides the toast that was showing.
        if (toast != null)
            toast.cancel();

        if (!application.toastsEnabled) {
            // Don't show any toast messages if they are disabled
            return;
        }

        LinearLayout toastLayout = (LinearLayout) View.inflate(this, R.layout.toast, null);
        TextView text = toastLayout.findViewById(R.id.toast_text);
        text.setText(message);

        // The empty text is a placeholder: the custom view set next carries the message, and the
        // toast is placed at top center.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(toastLayout);
        toast.show();
    }

    public final void startPushRegistration() {
        // Runs at most once per application, and only once a token exists. When Play services is
        // unavailable, nothing is registered and pushRegistered stays false, so a later call tries
        // again.
        if (!application.pushRegistered && !application.token.equals("")) {
            int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (playServicesAvailable != 0) {
            } else {
                // Register for push notifications
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
                application.pushRegistered = true;
            }
        }
    }

    public final void requestToken(ResponseCallback callback) {
        // The flag lets only one token request run at a time. It is cleared on token success, in
        // onActivityResult for codes 1 and 11, and in the failure block of handleResponse.
        if (!tokenRequestInProgress) {
            tokenRequestInProgress = true;
            // The stored account name and the password saved for it go to the task as execute
            // parameters, not in the request body.
            String user = PreferenceStore.getString(IssuingBaseActivity.this, "user_account");
            String password = PreferenceStore.getPassword(IssuingBaseActivity.this, user);

            // Responses go to the given callback rather than always to this activity, and they are
            // handled under request code 2.
            ServerRequestTask task = new ServerRequestTask(application, callback, "", 1, (byte) 0);
            task.requestCode = 2;
            task.path = "identity/token";
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user, password});
        }
    }

    public final void loadContextPerson(String body) {
        // On success, handleResponse stores the person's Id as the ticket and then calls
        // loadCards.
        ServerRequestTask task = new ServerRequestTask(application, this, body, 14, (byte) 0);
        task.requestCode = 7;
        task.path = "person/contextperson";
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public final void loadCards(String body) {
        IssuingApplication app = application;
        ResponseCallback callback = this;
        String ticket;
        // The ticket is read under the application lock. Callers route through loadContextPerson
        // first when the ticket is still empty.
        synchronized (app) {
            ticket = app.ticket;
        }
        ServerRequestTask task = new ServerRequestTask(app, callback, body, 7, (byte) 0);
        task.requestCode = 9;
        // The cards path is built from the ticket read above, and the response is handled under
        // request code 9.
        task.path = androidx.activity.result.EnumNames.concat3("person/mobile/", ticket, "/cards");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public final void setupHeader(String header) {
        ImageView view = findViewById(R.id.imageHeaderLeft);
        view.setBackgroundResource(R.drawable.left_arrow);
        // ServiceClickListener code 3 is bound to the left arrow. Codes 0 to 5 are used across
        // this class for the footer, header and settings help.
        view.setOnClickListener(new ServiceClickListener(IssuingBaseActivity.this, 3));

        TextView text = findViewById(R.id.textHeaderCenter);
        text.setText(header);

        // Setup if we are entering the settings page
        setupSettingsScreen();
    }

    // In landscape, give the settings scroll view a fixed weight
    public final void setupSettingsScreen() {
        int mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScrollView settingsScrollView = findViewById(R.id.settings_scroll);
            // Zero height with weight 13 makes the scroll view take a share of the parent
            // LinearLayout's free space, not its content height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 13f);
            settingsScrollView.setLayoutParams(params);
        }

        // We need right Icon to trigger drawer animation
        ImageView triggerDrawer = findViewById(R.id.imageHeaderRight);
        if (triggerDrawer != null) {
            // The right icon is optional here, unlike in lockDrawerHideIcon.
            triggerDrawer.setOnClickListener(new ServiceClickListener(IssuingBaseActivity.this, 4));
        }

        // Handle push notification settings
        setupPushSettings();

        // Always display settings help
        TextView settingsHelp = findViewById(R.id.settings_show_help);
        settingsHelp.setVisibility(View.VISIBLE);
        settingsHelp.setOnClickListener(new ServiceClickListener(IssuingBaseActivity.this, 5));

        TextView version = findViewById(R.id.app_version);
        // The version shown is a fixed string joined to the localized label.
        String versionText = getString(R.string.aa_version) + ": 2.5.3";
        version.setText(versionText);
    }

    public final void sendCardOpenClose(Activity activity, String cardId, boolean isClosed) {
        // The activity must implement ResponseCallback, since it is cast without a check. Any
        // IssuingBaseActivity does.
        ServerRequestTask task = new ServerRequestTask(application, (ResponseCallback) activity, "", 20, (byte) 0);
        task.requestCode = 25;
        task.path = "card/" + cardId + "/" + (isClosed ? "open" : "close");
        // deviceId and sessionId are put on the task so that the response, and any queued replay,
        // know which card and which action were sent.
        task.deviceId = cardId;
        task.sessionId = isClosed ? "open" : "close";
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public final void sendMobileSettings() {
        ModeRequestTask request = new ModeRequestTask(application, self, "", 1);
        request.requestCode = 34;
        request.path = "settings/mobile";
        try {
            // AdsAllowed is read through PreferenceStore, while the other flags are read straight
            // from the "preferences" file with false as the default.
            request.payload.put("AdsAllowed", PreferenceStore.getBoolean(self, "AdsAllowed"));
            request.payload.put("CouponsAllowed", self.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("CouponsAllowed", false));
            request.payload.put("AuthorizationPushAllowed", self.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("AuthorizationPushAllowed", false));
            request.payload.put("CustomerReferencePushAllowed", self.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("CustomerReferencePushAllowed", false));
            request.payload.put("CouponPushAllowed", self.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("CouponPushAllowed", false));
            request.payload.put("MessagePushAllowed", self.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("MessagePushAllowed", false));
            // The stored flag is negated back to the server's meaning. See the settings handler in
            // handleResponse.
            request.payload.put("AnyPushAllowed", !self.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("AnyPushAllowed", false));
            int languageId = 1;
            // A missing or non-numeric LanguageId falls back to 1 and writes 1 back, so later
            // sends read a valid value.
            try {
                languageId = Integer.valueOf(PreferenceStore.getString(self, "LanguageId"));
            } catch (Exception e) {
                // Fall back to the default language
                PreferenceStore.putString(self, "LanguageId", Integer.valueOf(1).toString());
            }
            request.payload.put("LanguageId", languageId);
        } catch (JSONException e) {
            // If a JSON error occurs, the task is given a status 9 result in advance and is still
            // executed.
            request.result = new ApiResult(request.requestCode, request.deviceId, request.sessionId);
            request.result.status = 9;
        }
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public final void showCallDialog(String number) {
        callPhoneNumber = number;
        Bundle bundle = new Bundle();
        // The OpenerId matches the string that onResult(String) checks, and it links the confirm
        // button to the call.
        bundle.putString("OpenerId", "PromptPhoneCall");
        bundle.putString("Title", getResources().getString(R.string.aa_call_dialog_title));
        bundle.putString("Text", callPhoneNumber);
        bundle.putString("PromptPositiveButton", getResources().getString(R.string.aa_call));
        bundle.putInt("TitleColor", R.color.aa_app_purple);
        AlertDialogFragment call = new AlertDialogFragment();
        call.setArguments(bundle);
        // Uses the platform fragment manager, not the androidx one this activity also provides.
        call.show(getFragmentManager(), "PromptPhoneCall");
    }

    public final void startRegistration() {
        Intent intent = new Intent(this, IssuingRegistration.class);
        // The result returns under code 11, which onActivityResult uses to reset the token flag
        // and reload the person or the cards.
        startActivityForResult(intent, 11);
    }

    /**
     * Resets the push fields and strips every push extra this class uses, so a reused or restarted
     * intent does not act on the same notification twice.
     */
    public final void clearPushExtras(Intent intent) {
        // clear push notification booleans and intent
        fromPushNotification = false;
        pageName = "";
        intent.removeExtra("FROM_PUSH_NOTIFICATION");
        intent.removeExtra("AUTHORIZATION_PUSH_NOTIFICATION");
        intent.removeExtra("AUTHORIZATION_ID");
        intent.removeExtra("CUSTOMER_SERVICE_PUSH_NOTIFICATION");
        intent.removeExtra("BENEFIT_PUSH_NOTIFICATION");
        intent.removeExtra("INFORMATION_PUSH_NOTIFICATION");
        intent.removeExtra("PageName");
        intent.removeExtra("PASSWORD_RESET_PUSH_NOTIFICATION");
    }

    public final void setupPushSettings() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Only layouts with a drawer have the push settings panel. All the views below are used
        // without null checks.
        if (drawer == null)
            return;

        LinearLayout authorizePush = findViewById(R.id.authorization_push);
        LinearLayout customerRefPush = findViewById(R.id.reminder_push);
        LinearLayout couponPush = findViewById(R.id.benefit_push);
        LinearLayout messagePush = findViewById(R.id.customer_service_push);
        LinearLayout anyPush = findViewById(R.id.all_off_push);
        TextView moreSettings = findViewById(R.id.more_settings_link);
        Button saveSettings = findViewById(R.id.push_save_button);
        // The save button starts hidden each time the switches are rebuilt from preferences.
        saveSettings.setVisibility(View.GONE);

        TextView authorizeTextView = authorizePush.findViewById(R.id.push_switch_title);
        TextView customerRefTextView = customerRefPush.findViewById(R.id.push_switch_title);
        TextView couponTextView = couponPush.findViewById(R.id.push_switch_title);
        TextView messageTextView = messagePush.findViewById(R.id.push_switch_title);
        TextView anyTextView = anyPush.findViewById(R.id.push_switch_title);

        authorizeTextView.setText(getResources().getString(R.string.aa_push_authorization_switch_text));
        customerRefTextView.setText(getResources().getString(R.string.aa_reminder_switch_text));
        couponTextView.setText(getResources().getString(R.string.aa_push_benefits_offers_switch_text));
        messageTextView.setText(getResources().getString(R.string.aa_push_customer_service_switch_text));
        anyTextView.setText(getResources().getString(R.string.aa_push_block_all_switch_text));

        Switch authorizePushSwitch = authorizePush.findViewById(R.id.push_switch);
        Switch customerRefPushSwitch = customerRefPush.findViewById(R.id.push_switch);
        Switch couponPushSwitch = couponPush.findViewById(R.id.push_switch);
        Switch messagesPushSwitch = messagePush.findViewById(R.id.push_switch);
        Switch anyPushSwitch = anyPush.findViewById(R.id.push_switch);
        authorizePushSwitch.setChecked(PreferenceStore.getBoolean(this, "AuthorizationPushAllowed"));
        customerRefPushSwitch.setChecked(PreferenceStore.getBoolean(this, "CustomerReferencePushAllowed"));
        couponPushSwitch.setChecked(PreferenceStore.getBoolean(this, "CouponPushAllowed"));
        messagesPushSwitch.setChecked(PreferenceStore.getBoolean(this, "MessagePushAllowed"));
        anyPushSwitch.setChecked(PreferenceStore.getBoolean(this, "AnyPushAllowed"));

        // When the all-off switch is checked, three switches are disabled. The customer reference
        // switch stays enabled.
        if (anyPushSwitch.isChecked()) {
            // Disable other push switches when All off is enabled
            authorizePushSwitch.setEnabled(false);
            couponPushSwitch.setEnabled(false);
            messagesPushSwitch.setEnabled(false);
        }
        moreSettings.setOnClickListener(new app.ui.CallClickListener(this, drawer, 4));

        // The save listener gets all five switches, presumably to read their states, and the
        // button itself.
        saveSettings.setOnClickListener(new AccountAssignListener(IssuingBaseActivity.this, saveSettings, authorizePushSwitch, couponPushSwitch, customerRefPushSwitch, messagesPushSwitch, anyPushSwitch, 0)); // Button

        MobilePayToggleListener mobilePayToggleListener = new MobilePayToggleListener(IssuingBaseActivity.this, saveSettings, 0);
        authorizePushSwitch.setOnCheckedChangeListener(mobilePayToggleListener);
        couponPushSwitch.setOnCheckedChangeListener(mobilePayToggleListener);
        messagesPushSwitch.setOnCheckedChangeListener(mobilePayToggleListener);
        customerRefPushSwitch.setOnCheckedChangeListener(mobilePayToggleListener);

        // The all-off listener gets the save button and the four other switches.
        anyPushSwitch.setOnCheckedChangeListener(new AllOffSwitchListener(IssuingBaseActivity.this, saveSettings, authorizePushSwitch, couponPushSwitch, messagesPushSwitch, customerRefPushSwitch));
    }

    public final void showTermsPage() {
        Intent intent = new Intent(this, IssuingWebPage.class);
        intent.putExtra("WEB_HEADER_NAME", getResources().getString(R.string.aa_terms));
        int environment = androidx.fragment.app.EnumCodes.ordinal(application.getEnvironment());
        // Mapped environments 1 and 2 open the QA terms. Any other value opens the production
        // terms.
        switch (environment) {
            case 1:
            case 2:
                intent.putExtra("WEB_URL", application.getString(R.string.aa_qa_terms_link));
                break;
            default:
                intent.putExtra("WEB_URL", application.getString(R.string.aa_terms_link));
                break;
        }
        // Code 16 is not handled in onActivityResult beyond the shared EXIT check.
        startActivityForResult(intent, 16);
    }

    public final void showUserDatabaseLicensePage() {
        Intent intent = new Intent(this, IssuingWebPage.class);
        intent.putExtra("WEB_HEADER_NAME", getResources().getString(R.string.aa_user_database_license_title));
        intent.putExtra("WEB_URL", getResources().getString(R.string.aa_user_database_license_url));
        startActivityForResult(intent, 16);
    }

    public final void showChangePasswordPage() {
        Intent intent = new Intent(this, IssuingWebPage.class);
        intent.putExtra("WEB_HEADER_NAME", getResources().getString(R.string.aa_change_extranet_password));
        StringBuilder url = new StringBuilder();
        int environment = androidx.fragment.app.EnumCodes.ordinal(application.getEnvironment());

        // Only mapped environment 2 uses the QA manager address. The password link path is then
        // appended to the chosen base.
        switch (environment) {
            case 2:
                url.append(application.getString(R.string.aa_qa_manager_url));
                break;
            default:
                url.append(application.getString(R.string.aa_production_manager_url));
                break;
        }

        url.append(application.getString(R.string.aa_forgotten_password_link));
        intent.putExtra("WEB_URL", url.toString());
        startActivity(intent);
    }

    public final void bindFooterButtons(LinearLayout footer) {
        // With no footer passed in, the footer of the current layout is used. It must exist,
        // because the buttons are looked up without null checks.
        if (footer == null) {
            footer = findViewById(R.id.footer);
        }

        LinearLayout callButton = footer.findViewById(R.id.footer_call);
        callButton.setOnClickListener(new ServiceClickListener(this, 0));

        LinearLayout messageButton = footer.findViewById(R.id.footer_message);
        messageButton.setOnClickListener(new ServiceClickListener(this, 1));

        LinearLayout reservationButton = footer.findViewById(R.id.footer_reservation);
        reservationButton.setOnClickListener(new ServiceClickListener(this, 2));
    }

    public final void finishCanceled() {
        if (fromPushNotification)
            resultIntent.putExtra("FROM_PUSH_NOTIFICATION", fromPushNotification);

        // Like onBackPressed, but it returns RESULT_CANCELED, still carries the push flag and any
        // card changes in resultIntent, and finishes directly.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    public void hideSoftKeyboard(View view) {
        // Check if no view has focus:
        if (view == null) {
            // When nothing has focus, view stays null and the keyboard is left alone.
            view = getCurrentFocus();
        }

        if (view != null) {
            // The view takes focus before its window token is used to close the keyboard.
            view.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
