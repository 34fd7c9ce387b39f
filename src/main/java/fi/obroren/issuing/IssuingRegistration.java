/*
 * Drives the sign-in and registration screens. onCreate shows either a reset form, when the
 * launching intent says service terms were not accepted, or the welcome login page, possibly
 * behind a one-time fading cover. startLogin sends the credentials to RestService. handleResponse
 * stores the account and session, may chain requestPersonContext, and then opens PromptPin for
 * request code 14 or shows the done screen. onActivityResult reacts to request codes 1, 7 and 14.
 * Email, mobile, password, page and last request time are kept across recreation in the saved
 * instance state.
 */
package fi.obroren.issuing;

import anim.FadeAnimationListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.EnumNames;
import androidx.fragment.app.EnumCodes;

import app.base.AppState;
import app.base.EnvironmentSelectedListener;
import app.base.IssuingBaseActivity;
import app.base.RegistrationClickListener;
import app.base.RegistrationEditorActionListener;

import app.http.ApiResult;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Person;
import fi.obroren.restService.RestService;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.PreferenceStore;

public class IssuingRegistration extends IssuingBaseActivity implements ResponseCallback {

    public long lastRequest = 0L;
    /**
     * Filled from the person lookup reply in handleResponse, with whitespace removed when the
     * phone field is on screen, and read by requestPersonContext. A non-empty value after a login
     * reply triggers that lookup.
     */
    public String mobile = "";
    /**
     * Set from the same person lookup reply and written into the email field only when it is
     * non-empty.
     */
    public String email = "";
    public String password = "";
    public IssuingApplication app;
    /**
     * Page marker: 1 for the welcome page, 3 for the reset form, and 4 once the PIN prompt has
     * been started. It is restored from saved state, but showWelcomePage always sets it back to 1.
     */
    public int currentPage = 1;
    /**
     * Set only by the reset-form branch of onCreate. It makes onResume show the terms toast, and
     * when a password is stored it lets handleResponse skip the PIN prompt.
     */
    public boolean resetPasswordMode = false;
    public static final int UNSET_PAGE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.grey_gradient);
        app = (IssuingApplication) getApplication();
        Intent intent = getIntent();
        // A launch carrying this extra is a terms check. Without the extra, or with it true for a
        // registered user, the normal welcome flow below runs.
        if (intent.hasExtra("ServiceTermsAccepted")) {

            // Defaults to true, so only an explicit false opens the reset form.
            boolean serviceTermsAccepted = intent.getBooleanExtra("ServiceTermsAccepted", true);
            // An unregistered user has nothing to reset, so the activity closes before any layout
            // is set.
            if (!PreferenceStore.isRegistered(this)) {
                finish();
                return;
            }
            if (!serviceTermsAccepted) {
                this.currentPage = 3;
                // Reset form. The password inputs made visible here are hidden again further down,
                // so the final form asks only for mobile and email.
                setContentView(R.layout.issuing_login_reset_password);
                findViewById(R.id.registration_password).setVisibility(View.VISIBLE);
                findViewById(R.id.registration_password_confirm).setVisibility(View.VISIBLE);
                findViewById(R.id.registration_password_help_text).setVisibility(View.VISIBLE);
                findViewById(R.id.registration_password_title_text).setVisibility(View.VISIBLE);
                findViewById(R.id.registration_password_confirm_title_text).setVisibility(View.VISIBLE);

                final EditText mobileNumberField = (EditText) findViewById(R.id.registration_mobile_number);
                final EditText emailField = (EditText) findViewById(R.id.registration_email);

                if (!TextUtils.isEmpty(mobile)) mobileNumberField.setText(mobile);
                mobileNumberField.setEnabled(true);
                if (!TextUtils.isEmpty(email)) emailField.setText(email);
                emailField.setEnabled(true);

                findViewById(R.id.registration_reset_warning).setVisibility(View.GONE);
                findViewById(R.id.registration_mobile_number).requestFocus();
                findViewById(R.id.terms_link).setOnClickListener(new RegistrationClickListener(this, 12));
                findViewById(R.id.previous_page).setOnClickListener(new RegistrationClickListener(this, 0));
                findViewById(R.id.why_we_ask_email_and_phone_number).setOnClickListener(new RegistrationClickListener(this, 1));
                findViewById(R.id.user_database_license).setOnClickListener(new RegistrationClickListener(this, 2));
                findViewById(R.id.register_user_info_layout).setOnClickListener(new RegistrationClickListener(this, 3));

                // The back arrow is hidden and the email field is made read-only. The footer text
                // is switched to the cannot-change message to match.
                findViewById(R.id.previous_page).setVisibility(View.GONE);
                this.resetPasswordMode = true;
                View emailFld = findViewById(R.id.registration_email);
                emailFld.setEnabled(false);
                emailFld.setFocusable(false);

                findViewById(R.id.registration_password).setVisibility(View.GONE);
                findViewById(R.id.registration_password_confirm).setVisibility(View.GONE);
                findViewById(R.id.registration_password_help_text).setVisibility(View.GONE);
                findViewById(R.id.registration_password_title_text).setVisibility(View.GONE);
                findViewById(R.id.registration_password_confirm_title_text).setVisibility(View.GONE);
                TextView footerText = (TextView)findViewById(R.id.registration_email_is_your_username);
                footerText.setText(getString(R.string.aa_email_address_cannot_change));
                loadContextPerson("");
                findViewById(R.id.continue_button).setOnClickListener(new RegistrationClickListener(this, 4));
                // Returning here skips the saved-state restore below, so this form never takes
                // email, mobile or page from a saved bundle.
                return;
            }
        }

        // Reads back the values written by onSaveInstanceState, so the keys must match the ones
        // used there.
        if (savedInstanceState != null) {
            this.lastRequest = savedInstanceState.getLong("last_request");
            this.email = savedInstanceState.getString("email");
            this.mobile = savedInstanceState.getString("mobile");
            this.password = savedInstanceState.getString("password");
            this.currentPage = savedInstanceState.getInt("current_page");
        }
        // The welcome layout is set before the cover check so the cover views can be looked up.
        // When the cover path runs, showWelcomePage is not called here and currentPage keeps its
        // restored value.
        setContentView(R.layout.issuing_welcome);

        // Show the cover view on the first start only
        if (!app.welcomeCoverShown) {
            RelativeLayout welcomePage = (RelativeLayout)findViewById(R.id.welcome_page);
            LinearLayout welcomeLayout = (LinearLayout)findViewById(R.id.welcome_layout);
            animatorListener = new FadeAnimationListener(this, 3);
            // If either layout or the cover is missing, nothing is shown. welcomeCoverShown is still set, so
            // the cover is not tried again.
            if (welcomePage != null && welcomeLayout != null) {
                coveredLayout = welcomeLayout;
                coverView = welcomePage.findViewById(R.id.cover);
                if (coverView != null) {
                    coverView.setVisibility(View.VISIBLE);
                    // The fade is posted on the inherited handler after coverDelayMs rather than
                    // run at once, so the cover stays visible for that long first.
                    handler.postDelayed(coverFadeTask, coverDelayMs);
                }
            }
            app.welcomeCoverShown = true;
        }
        else showWelcomePage();
    }

    @Override
    public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // Adds nothing to the base behaviour; the override only makes the method final in this
        // class.
        super.executePendingRequest(requestCode, body, deviceId, sessionId);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the same keys that onCreate reads back when the activity is recreated.
        savedInstanceState.putLong("last_request", this.lastRequest);
        savedInstanceState.putString("email", this.email);
        savedInstanceState.putString("mobile", this.mobile);
        savedInstanceState.putString("password", this.password);
        savedInstanceState.putInt("current_page", this.currentPage);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 goes to the base handler unless its data is null or asks to open registration.
        // The code below still runs for every request code.
        if (requestCode == 1 && data != null && !data.hasExtra("open_registration")) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 1) {
            // A request 1 result closes this screen only when it reports a login. In that case
            // RESULT_OK with logged_in=true is passed back to the caller.
            if (data == null || !data.hasExtra("logged_in")) {
                return;
            }
            Intent i = new Intent();
            i.putExtra("logged_in", true);
            setResult(RESULT_OK, i);
        } else {
            if (requestCode != 7) {
                // Request 14 is the PIN prompt started by handleResponse. When the user is
                // registered and a password is stored for the saved account, the done screen is
                // shown and this activity stays open. Any other code except 7 is ignored.
                if (requestCode == 14 && PreferenceStore.isRegistered(this)
                        && !PreferenceStore.getPassword(this, PreferenceStore.getString(this, "user_account")).equals("")) {
                    showRegistrationDone();
                }
                return;
            }
            // Request 7 hands the base resultIntent back with EXIT=true and RESULT_CANCELED, then
            // finishes.
            Intent i = this.resultIntent;
            i.putExtra("EXIT", true);
            this.setResult(RESULT_CANCELED, i);
        }
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back always goes through exitApp, so there is no back navigation between this activity's
        // pages.
        this.exitApp();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // In reset mode the terms toast appears on each resume while AppState.INSTANCE.stale is
        // false.
        if (this.resetPasswordMode && !AppState.INSTANCE.stale) {
            showToast(getString(R.string.aa_terms_not_accepted_toast));
        }
    }

    /**
     * Validates and sends the login from the welcome page. Each empty field gets its own error, so
     * both can be flagged in one call. Only exact empty strings fail, so a username of a single
     * space is sent. When both fields are filled, the spinner is shown and RestService gets an
     * ACTION_SYNC intent with REQUEST 1000 and the two credentials.
     */
    public static void startLogin(IssuingRegistration registration) {
        final EditText usernameView = (EditText) registration.findViewById(R.id.username);
        final EditText passwordView = (EditText) registration.findViewById(R.id.password);
        // Hide soft keyboard before sending the request
        registration.hideSoftKeyboard(passwordView);

        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();

        boolean fieldsOk = true;

        if ("".equals(username)) {
            ((EditText) registration.findViewById(R.id.username)).setError(
                    registration.getResources().getString(R.string.aa_enter_usename));
            fieldsOk = false;
        }
        if ("".equals(password)) {
            ((EditText) registration.findViewById(R.id.password)).setError(
                    registration.getResources().getString(R.string.aa_enter_password));
            fieldsOk = false;
        }

        if (fieldsOk) {
            registration.hideSoftKeyboard(registration.findViewById(R.id.password));
            registration.showSpinner();
            Intent service = new Intent(Intent.ACTION_SYNC, null, registration, RestService.class);
            service.putExtra("REQUEST", 1000);
            service.putExtra("USER_NAME", username);
            service.putExtra("PASSWORD", password);
            registration.startServiceWithExtras(service);
        }
    }

    // Show main page
    public final void showWelcomePage() {
        // Rebuilds the welcome page from a fresh layout each time, so every listener below is
        // attached again to new views.
        this.currentPage = 1;
        setContentView(R.layout.issuing_welcome);
        findViewById(R.id.how_to_sign_up_button).setOnClickListener(new RegistrationClickListener(this, 11));
        Spinner spinner = (Spinner) findViewById(R.id.server_spinner_box);
        if (spinner != null) {
            // Entries are added in the order EnumCodes.values(3) returns. The selection below uses
            // EnumCodes.ordinal of the current environment as an index into this list, so both
            // must follow the same order.
            ArrayList<String> spinnerArray = new ArrayList<>();
            for (int i : EnumCodes.values(3))
                spinnerArray.add(EnumNames.environmentName(i));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(EnumCodes.ordinal(app.getEnvironment()));
            spinner.setOnItemSelectedListener(new EnvironmentSelectedListener(this));
        }

        EditText usernameField = (EditText) findViewById(R.id.username);
        EditText passwordField = (EditText) findViewById(R.id.password);
        // Pre-fills the account that handleResponse stored as user_account after a successful
        // login.
        String username = PreferenceStore.getString(this, "user_account");

        if (!TextUtils.isEmpty(username)) usernameField.setText(username);
        passwordField.setOnEditorActionListener(new RegistrationEditorActionListener(this));
        findViewById(R.id.login_button).setOnClickListener(new RegistrationClickListener(this, 7));
        findViewById(R.id.login_layout).setOnClickListener(new RegistrationClickListener(this, 8));
        findViewById(R.id.forgotten_password).setOnClickListener(new RegistrationClickListener(this, 9));
        findViewById(R.id.user_database_license).setOnClickListener(new RegistrationClickListener(this, 10));
    }

    public final void prepareRegistration() {
        hideSoftKeyboard(null);
        showSpinner();
    }

    public final void showRegistrationDone() {
        // Replaces the whole content view, so the views of the previous page are gone after this
        // call.
        setContentView(R.layout.registration_done_dialog_layout);
        Button okButton = (Button) findViewById(R.id.registration_done_button);
        okButton.setOnClickListener(new RegistrationClickListener(this, 5));
    }

    @Override
    public final void handleResponse(ApiResult result) {
        // Dispatches on EnumCodes.ordinal of the status, and inside status 0 on the ordinal of the
        // request code. Cases that break reach the hideSpinner at the end, while cases that return
        // handle the spinner themselves or leave it to the base handler.
        switch (EnumCodes.ordinal(result.status)) {
            case 0: {
                switch (EnumCodes.ordinal(result.requestCode)) {
                    case 1:
                        this.hideSpinner();
                        super.handleResponse(result);
                        hideSoftKeyboard(findViewById(R.id.password));
                        // The reply carries the account name in deviceId. It becomes the stored
                        // user_account and the key for the saved session.
                        String username = result.deviceId;
                        PreferenceStore.putString(this, "user_account", username);
                        PreferenceStore.saveAccountSession(this, username, result.sessionId);

                        // When a mobile number is already known, the context-person request runs
                        // and the registration steps below are skipped for this reply.
                        if (!TextUtils.isEmpty(this.mobile)) {
                            this.requestPersonContext();
                            return;
                        }
                        break;
                    case 6: {
                        // Person lookup reply: email and mobile are copied in, and Telephone is
                        // used when Mobile is empty. Example: a mobile of "12 34 56" becomes
                        // "123456" before it is shown. This case returns without touching the
                        // spinner.
                        Person person = Person.fromJson(result.message);
                        String persId = person.Id;
                        this.email = person.Email;
                        this.mobile = person.Mobile.equals("") ? person.Telephone : person.Mobile;
                        EditText phone = (EditText) findViewById(R.id.registration_mobile_number);
                        if (phone != null && !this.mobile.equals("")) {
                            this.mobile = this.mobile.replaceAll("\\s+", "");
                            phone.setText(this.mobile);
                        }
                        EditText e_mail = (EditText) findViewById(R.id.registration_email);
                        if (e_mail != null && !this.email.equals("")) e_mail.setText(this.email);

                        return;
                    }
                    // This request code goes straight to the shared registration steps below.
                    case 21:
                        break;
                    default:
                        super.handleResponse(result);
                        return;
                }
                // Shared end of a successful registration: the user is marked registered. The PIN
                // prompt opens when no password is stored for the account or when not in reset
                // mode. Example: reset mode with a stored password skips the prompt and shows the
                // done screen.
                this.hideSpinner();
                PreferenceStore.putBoolean(this, "is_registered", true);
                if (TextUtils.isEmpty(PreferenceStore.getPassword(this, PreferenceStore.getString(this, "user_account"))) || !this.resetPasswordMode) {
                    // Page 4 marks that PromptPin was started. Its result comes back as request 14
                    // in onActivityResult, and a failure to start it is ignored.
                    this.currentPage = 4;
                    try {
                        Intent intent = new Intent(this, PromptPin.class);
                        intent.putExtra("pin_prompt", true);
                        startActivityForResult(intent, 14);
                    } catch (Exception e) {
                    }
                } else {
                    this.showRegistrationDone();
                }

                return;
            }
            case 2:
                hideSpinner();
                // Compares the raw request code here, not its ordinal. The
                // illegal-user-or-password toast shows only when both login fields are filled. Any
                // failure while reading them, such as the login views not being on the current
                // layout, is ignored.
                if (result.requestCode == 2) {
                    try {
                        EditText usernameView = (EditText) findViewById(R.id.username);
                        EditText passwordView = (EditText) findViewById(R.id.password);
                        String username = usernameView.getText().toString();
                        String password = passwordView.getText().toString();
                        if (!username.equals("") && !password.equals("")) {
                            this.showToast(getResources().getString(R.string.aa_illegal_user_or_password));
                        }

                    } catch (Exception e) {
                    }
                } else {
                    super.handleResponse(result);
                    return;
                }
                break;
            case 3: {
                hideSpinner();
                super.handleResponse(result);
                return;
            }
            // Shows the registration-failed toast and returns after hiding the spinner.
            case 1:
                hideSpinner();
                showToast(getString(R.string.aa_error_email_or_phone_registration_failed));
                return;
            // Statuses 4, 7, 8 and 9 share the general error toast, while 5 and 6 show the timeout
            // and network messages. All of them hide the spinner after the switch.
            case 8:
            case 9:
            case 7:
                this.showToast(getString(R.string.aa_error_title));
                break;
            case 4:
                this.showToast(getString(R.string.aa_error_title));
                break;
            case 5:
                this.showToast(getString(R.string.aa_network_timeout));
                break;
            case 6: {
                showToast(getString(R.string.aa_check_your_network));
                break;
            }
            // Unknown statuses go to the base handler without hiding the spinner here.
            default:
                super.handleResponse(result);
                return;
        }
        this.hideSpinner();
    }

    @Override
    public final void onResult(String result) {
        // Reacts to two result strings only. AlreadyRegistered opens the done screen.
        // DuplicateEmail selects the whole email text and focuses the field so the address can be
        // retyped. Any other string is ignored.
        if (result.equals("AlreadyRegistered")) this.showRegistrationDone();
        else if (result.equals("DuplicateEmail")) {
            EditText emailGroup = (EditText) findViewById(R.id.registration_email);
            emailGroup.setSelection(0, emailGroup.getText().length());
            emailGroup.requestFocus();
        }
    }

    public final void requestPersonContext() {
        // Builds a context-person request with request code 22 for the mobile number held at the
        // moment of the call.
        final ServerRequestTask task = new ServerRequestTask(this.app, this, "", 24, (byte) 0);
        task.requestCode = 22;
        task.path = "person/mobile/contextperson";
        final String mobileNumber = this.mobile;
        try {
            // An empty body means the payload is built here from the mobile number,
            // ServiceTermsAccepted=true and LanguageId 1. Otherwise the body is parsed as the
            // payload.
            if ("".equals(task.body)) {
                task.payload.put("Mobile", mobileNumber);
                task.payload.put("ServiceTermsAccepted", true);
                task.payload.put("LanguageId", 1);
            }
            else task.payload = new JSONObject(task.body);
        } catch (JSONException e) {
            // If the JSON step fails, the task gets a prepared result with status 9 and is still
            // executed below.
            task.result = new ApiResult(task.requestCode,task.deviceId, task.sessionId);
            task.result.status = 9;
        }
        task.execute();
    }
}
