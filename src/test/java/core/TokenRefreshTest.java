/*
 * Drives CustomerService and HomeIssuing under Robolectric against the in-process StubServer to
 * check what the app does when its access token is stale or missing. Each test seeds the shared
 * IssuingApplication through logIn or Steps.register and launches an activity. It then polls with
 * waitFor until background work settles. Only then does it assert on app fields, PreferenceStore
 * values, the server's request log or the next started activity. The seeded user and password pick
 * the path taken: a fresh token and loaded data, the terms page, or logout.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.waitFor;

import android.content.Intent;

import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerService;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingRegistration;
import fi.sbusiness.mobiili.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    /**
     * Shared application returned by Steps.stub; tests change its public token, ticket and
     * pinVerified fields directly rather than going through the UI.
     */
    private IssuingApplication app;

    @Before
    public void setUp() {
        app = Steps.stub();
        app.pinVerified = true;
    }

    /**
     * Stores the account name and session so the app counts as logged in, then puts the literal
     * "expired" into token so a test can later check it was replaced.
     */
    private void logIn(String user, String password, String ticket) {
        PreferenceStore.putString(app, "user_account", user);
        PreferenceStore.saveAccountSession(app, user, password);
        app.token = "expired";
        app.ticket = ticket;
    }

    @Test
    public void expiredTokenGetsANewOneThenSettingsAndTheQueuedRequestRun() throws Exception {
        logIn("matti", "Salasana1", "p-matti");
        Robolectric.buildActivity(CustomerService.class).setup();

        // Waits for both the card array and the settings response; the condition treats an empty
        // LanguageName as settings not yet stored.
        waitFor(() -> app.getCards() != null && !PreferenceStore.getString(app, "LanguageName").equals(""));
        assertNotEquals("expired", app.token);
        assertEquals(3, app.getCards().length);
        // The request log must contain the identity token call, so the new token came from a
        // refresh and not from elsewhere.
        assertTrue(StubServer.requests.toString().contains("POST /api/identity/token"));
        // settings/mobile was stored, with AnyPushAllowed inverted.
        assertTrue(PreferenceStore.getBoolean(app, "AuthorizationPushAllowed"));
        assertTrue(PreferenceStore.getBoolean(app, "AnyPushAllowed"));
        assertEquals("suomi", PreferenceStore.getString(app, "LanguageName"));
    }

    @Test
    public void termsNotAcceptedOpensTheTermsPage() throws Exception {
        logIn("liisa", "Salasana2", "p-liisa");
        CustomerService screen = Robolectric.buildActivity(CustomerService.class).setup().get();

        // A one-element array lets the lambda passed to waitFor keep the intent it found, since a
        // lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(IssuingRegistration.class.getName(), started[0].getComponent().getClassName());
        // The default of true makes this fail when the extra is absent, so it proves the extra was
        // sent as false.
        assertFalse(started[0].getBooleanExtra("ServiceTermsAccepted", true));
    }

    @Test
    public void rejectedPasswordLogsOutAndReturnsHome() throws Exception {
        // Same user as the first test but a different password, so the stored session does not
        // match the stub's account.
        logIn("matti", "vanha", "p-matti");
        CustomerService screen = Robolectric.buildActivity(CustomerService.class).setup().get();

        // finish() marks the end of the logout path; login state and the started activity are
        // checked only after it.
        waitFor(() -> screen.isFinishing());
        assertFalse(PreferenceStore.isLoggedIn(app));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeIssuing.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aTokenRequestThatFailedDoesNotStopTheNextOne() throws Exception {
        // The stub server is stopped while HomeIssuing starts with an empty token, so any token
        // request made at startup fails; it is restarted before the click to check that the
        // failure does not block a later request.
        Steps.register(app, "matti", "Salasana1");
        app.token = "";
        StubServer.stop();
        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class).setup().get();
        waitFor(() -> home.findViewById(R.id.home_cards_btn) != null);
        StubServer.start();

        home.findViewById(R.id.home_cards_btn).performClick();
        // Passes only if the click led to a new token request that succeeded against the restarted
        // server.
        waitFor(() -> !app.token.equals(""));
    }
}
