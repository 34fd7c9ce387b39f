/*
 * Walks through IssuingRegistration and the flows around it: the welcome cover fading into the
 * login form, field validation, wrong and right credentials, and the PIN step. It also covers
 * silent login on restart, accepting service terms, and the page links. setUp gets a fresh
 * application from Ui.fresh. Tests drive views directly, capture intents with Steps.started or
 * shadowOf, and feed PromptPin results back into the login screen. Some tests set the process-wide
 * AppState.stale to false and rely on tearDown to put it back.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.base.AppState;
import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private IssuingApplication app;

    @Before
    public void setUp() {
        app = Ui.fresh();
    }

    /** AppState is process-wide: leave it as a fresh start has it for the tests that follow. */
    @After
    public void tearDown() {
        AppState.INSTANCE.stale = true;
    }

    @Test
    public void welcomePageFadesInToTheLoginFormWhoseEmptyFieldsShowTheirErrors() {
        IssuingRegistration login = Robolectric.buildActivity(IssuingRegistration.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.cover).getVisibility());
        // While the cover shows, the login button has no click listener, so a tap at that point
        // does nothing.
        assertNull(shadowOf((View) login.findViewById(R.id.login_button)).getOnClickListener());

        // Advancing the main looper five seconds runs the fade, after which the cover is gone and
        // the button is wired.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, login.findViewById(R.id.cover).getVisibility());
        login.findViewById(R.id.login_button).performClick();

        assertEquals(login.getString(R.string.aa_enter_usename), ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertEquals(login.getString(R.string.aa_enter_password), ((EditText) login.findViewById(R.id.password)).getError().toString());
        // No service is started when validation fails.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        IssuingRegistration login = Ui.welcome();
        Ui.logIn(login, "matti", "väärä");

        // Polls until a toast appears, since the error comes back from the login request rather
        // than from local checks.
        Steps.waitFor(() -> !Steps.toast().equals(""));
        assertEquals(login.getString(R.string.aa_illegal_user_or_password), Steps.toast());
        assertFalse(PreferenceStore.isLoggedIn(app));
        // The spinner is hidden again once the failure is reported.
        assertEquals(View.GONE, login.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void seededCredentialsGetInThroughThePinToHome() {
        IssuingRegistration login = Ui.welcome();
        Ui.logIn(login, "matti", "Salasana1");

        // Registration counts as done once account, password and token are stored; the PIN step
        // still follows.
        Steps.waitFor(() -> PreferenceStore.isRegistered(app));
        assertEquals("matti", PreferenceStore.getString(app, "user_account"));
        assertEquals("Salasana1", PreferenceStore.getPassword(app, "matti"));
        assertFalse(app.token.equals(""));

        Intent pinIntent = Steps.started(login, PromptPin.class);
        // pin_prompt set to true opens PromptPin to set up a PIN, as this user has none stored
        // yet.
        assertTrue(pinIntent.getBooleanExtra("pin_prompt", false));
        PromptPin pin = Robolectric.buildActivity(PromptPin.class, pinIntent).setup().get();
        Ui.type(pin, R.id.secret_pin_field, "2468");
        pin.findViewById(R.id.check_pin_button).performClick();
        assertTrue(pin.isFinishing());
        // The PIN screen's own result intent is handed back to the login screen, which then moves
        // on to its done page.
        shadowOf(login).receiveResult(pinIntent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());

        login.findViewById(R.id.registration_done_button).performClick();
        // The done button and then the tooltip's hide button must both be clicked before the
        // screen finishes with RESULT_OK and the RegistrationDone extra.
        login.findViewById(R.id.tooltip_hide_button).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().hasExtra("RegistrationDone"));
    }

    @Test
    public void restartLogsInSilentlyAndAsksForThePin() {
        // With credentials already stored, starting HomeIssuing requests a token without showing
        // the login form.
        Steps.register(app, "matti", "Salasana1");

        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class).setup().get();
        Steps.waitFor(() -> !app.token.equals(""));
        assertTrue(Steps.sent("POST /api/identity/token"));
        List<String> started = new ArrayList<>();
        // Drains every activity HomeIssuing started so the checks cover all of them, not just the
        // first.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) started.add(String.valueOf(next.getComponent()));
        assertFalse(started.toString().contains(IssuingRegistration.class.getName()));
        assertTrue(started.toString().contains(PromptPin.class.getName()));
    }

    @Test
    public void personWithoutAcceptedTermsAcceptsThemAndGivesTheMobileNumber() {
        Steps.register(app, "liisa", "Salasana2");
        PreferenceStore.setPin(app, "liisa", "1357");
        app.setToken(stub.StubServer.login("liisa"));
        // Gives liisa a PIN and a live token and marks AppState as not stale before the terms page
        // opens.
        AppState.INSTANCE.stale = false;

        Intent terms = new Intent(app, IssuingRegistration.class).putExtra("ServiceTermsAccepted", false);
        IssuingRegistration page = Robolectric.buildActivity(IssuingRegistration.class, terms).setup().get();
        EditText email = page.findViewById(R.id.registration_email);
        // The email is filled in from the server's profile and the field is disabled, so it can't
        // be changed here.
        Steps.waitFor(() -> email.getText().toString().equals("liisa.virtanen@kuljetus.example"));
        assertFalse(email.isEnabled());
        assertEquals(page.getString(R.string.aa_terms_not_accepted_toast), Steps.toast());

        // Continuing with nothing filled in flags both the mobile number and the terms checkbox at
        // once.
        page.findViewById(R.id.continue_button).performClick();
        assertEquals(page.getString(R.string.aa_mandatory_field), ((EditText) page.findViewById(R.id.registration_mobile_number)).getError().toString());
        assertEquals(page.getString(R.string.aa_terms_error), ((CheckBox) page.findViewById(R.id.accept_terms)).getError().toString());
        Ui.type(page, R.id.registration_mobile_number, "12345");
        page.findViewById(R.id.continue_button).performClick();
        // A five-digit number is rejected with the mobile format error rather than the
        // mandatory-field one.
        assertEquals(page.getString(R.string.aa_mobile_error), ((EditText) page.findViewById(R.id.registration_mobile_number)).getError().toString());

        Ui.type(page, R.id.registration_mobile_number, "0409876543");
        ((CheckBox) page.findViewById(R.id.accept_terms)).setChecked(true);
        page.findViewById(R.id.continue_button).performClick();
        // The done button is polled for because it belongs to the next page, shown only after the
        // server accepts the terms and number.
        Steps.waitFor(() -> page.findViewById(R.id.registration_done_button) != null);
        assertTrue(stub.StubServer.settings("liisa").get("ServiceTermsAccepted").getAsBoolean());
        assertEquals("0409876543", stub.StubServer.find("people", "_Username", "liisa").get("Mobile").getAsString());

        page.findViewById(R.id.registration_done_button).performClick();
        page.findViewById(R.id.tooltip_hide_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void linksOpenWebPagesAndBackLeavesTheApp() {
        IssuingRegistration login = Ui.welcome();
        login.findViewById(R.id.how_to_sign_up_button).performClick();
        Intent howTo = Steps.started(login, IssuingWebPage.class);
        assertEquals(login.getString(R.string.aa_prod_how_to_get_account_url), howTo.getStringExtra("WEB_URL"));
        login.findViewById(R.id.user_database_license).performClick();
        assertNotNull(Steps.started(login, IssuingWebPage.class));
        login.findViewById(R.id.forgotten_password).performClick();
        assertNotNull(Steps.started(login, IssuingWebPage.class));

        // Back on the login screen finishes it instead of going to any other screen.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
