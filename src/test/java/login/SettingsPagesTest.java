/*
 * Exercises the settings screen, the web page screen, logout and the outdated-version gate under
 * Robolectric, starting each test from a fresh application with a registered stub user whose PIN
 * counts as verified. Each test builds its activity through Robolectric, clicks views and reads
 * the started intents back through Steps.started. The web page test also fetches the URL the web
 * view was given from the stub server. Because AppState is a process-wide singleton, tearDown
 * marks it stale again so that the next test starts as a fresh start has it.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import app.base.AppState;
import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingDeprecatedVersion;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.issuing.IssuingSettingsPage;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private IssuingApplication app;

    @Before
    public void setUp() {
        // Order matters here: the application is stubbed before the user is registered, and
        // pinVerified is set before any activity is built by the tests.
        app = Ui.fresh();
        Steps.register(app, "matti", "Salasana1");
        app.pinVerified = true;
    }

    /**
     * setup runs the activity through create, start and resume, so its views and click listeners
     * exist when a test clicks them.
     */
    private IssuingSettingsPage settings() {
        return Robolectric.buildActivity(IssuingSettingsPage.class).setup().get();
    }

    /** AppState is process-wide: leave it as a fresh start has it for the tests that follow. */
    @After
    public void tearDown() {
        AppState.INSTANCE.stale = true;
    }

    @Test
    public void rowsOpenThePinChangeAndTheWebPages() {
        IssuingSettingsPage page = settings();
        page.findViewById(R.id.settings_change_pin).performClick();
        // The PIN row must start PromptPin with change_pin set to true; because the default passed
        // is false, a missing extra fails the assertion.
        assertTrue(Steps.started(page, PromptPin.class).getBooleanExtra("change_pin", false));
        // Each of the three rows must start IssuingWebPage. Steps.started is read once per click,
        // and as the gate test shows, a second read finds nothing, so each assertion sees only the
        // intent of its own click.
        for (int row : new int[]{R.id.settings_extranet_password_change, R.id.settings_show_terms, R.id.settings_user_database_license}) {
            page.findViewById(row).performClick();
            assertNotNull(Steps.started(page, IssuingWebPage.class));
        }

        ((Switch) page.findViewById(R.id.settings_mobile_pay_switch)).setChecked(true);
        // Checking the switch updates the status text directly, with no looper idling before the
        // text is read.
        assertEquals(page.getString(R.string.aa_mobile_pay_activated),
                ((TextView) page.findViewById(R.id.settings_mobile_pay_status_text)).getText().toString());
    }

    @Test
    public void licencesDialogListsTheLibraries() {
        IssuingSettingsPage page = settings();
        page.findViewById(R.id.settings_show_licenses).performClick();
        // Idling the main looper lets any work posted by the click run before the latest dialog is
        // read.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.aa_open_source_licenses), shadowOf(dialog).getTitle().toString());
        String text = shadowOf(dialog).getMessage().toString();
        // The message must name both libraries and the license together, so a dialog that only has
        // the title fails here.
        assertTrue(text.contains("Gson") && text.contains("AndroidX") && text.contains("Apache License"));
    }

    @Test
    public void logoutReturnsToTheLoginPageWithTheSessionCleared() {
        // A stub-server token is set so the logout has a session to clear; the logout label then
        // shows the user name in parentheses after the label text.
        app.setToken(stub.StubServer.login("matti"));
        IssuingSettingsPage page = settings();
        TextView logout = page.findViewById(R.id.settings_logout);
        assertEquals(page.getString(R.string.aa_logout) + " (matti)", logout.getText().toString());

        logout.performClick();
        // Logout must finish the screen, clear the stored login flag, empty the in-memory token
        // and start HomeIssuing. Building HomeIssuing from that intent then shows that it sends a
        // logged-out user on to IssuingRegistration.
        assertTrue(page.isFinishing());
        assertFalse(PreferenceStore.isLoggedIn(app));
        assertEquals("", app.token);
        Intent home = Steps.started(page, HomeIssuing.class);
        HomeIssuing restarted = Robolectric.buildActivity(HomeIssuing.class, home).setup().get();
        assertNotNull(Steps.started(restarted, IssuingRegistration.class));
    }

    @Test
    public void webPageShowsItsHeaderAndTheServedPageAndTheNotAvailableTextOnError() throws Exception {
        // The terms link from resources goes in as WEB_URL along with a header name; the header
        // assertion below shows the page takes its title from WEB_HEADER_NAME.
        String url = app.getString(R.string.aa_terms_link);
        Intent intent = new Intent(app, IssuingWebPage.class)
                .putExtra("WEB_HEADER_NAME", app.getString(R.string.aa_terms)).putExtra("WEB_URL", url);
        IssuingWebPage page = Robolectric.buildActivity(IssuingWebPage.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("Käyttöehdot", ((TextView) page.findViewById(R.id.textHeaderCenter)).getText().toString());
        // The spinner stays visible while the page loads and is hidden only once onPageFinished is
        // called on the web view client.
        assertEquals(View.VISIBLE, page.findViewById(R.id.spinner).getVisibility());
        // The web view loads the page that the server serves.
        HttpURLConnection served = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getContentType().startsWith("text/html"));
        assertTrue(new String(served.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Käyttöehdot</h1>"));

        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, page.findViewById(R.id.spinner).getVisibility());
        // A failed image of the page leaves the page shown.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The older error callback, with -2 being WebViewClient.ERROR_HOST_LOOKUP, is a failure of
        // the page itself: the web view is hidden and the not-available text is shown.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.help_not_available_text).getVisibility());
    }

    @Test
    public void newerServerVersionOpensTheGateThatBackCannotLeave() {
        // The stub server is made to report a newer app version, and the user is logged out so
        // that the login goes through the form again.
        stub.StubServer.appVersion = "2.6.0";
        PreferenceStore.logout(app);
        IssuingRegistration login = Ui.welcome();
        Ui.logIn(login, "matti", "Salasana1");
        // The login request runs through RestService and the token is set when it completes, so
        // the test waits for a non-empty token before reading the started activities.
        Steps.waitFor(() -> !app.token.equals(""));

        Intent gate = Steps.started(login, IssuingDeprecatedVersion.class);
        assertNotNull(gate);
        // The gate is started exactly once: a second read of started IssuingDeprecatedVersion
        // intents finds none.
        assertNull(Steps.started(login, IssuingDeprecatedVersion.class));
        IssuingDeprecatedVersion page = Robolectric.buildActivity(IssuingDeprecatedVersion.class, gate).setup().get();
        // Back must leave the gate open. The store button instead starts an ACTION_VIEW intent
        // whose data names this package on the store.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.store_button).performClick();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
