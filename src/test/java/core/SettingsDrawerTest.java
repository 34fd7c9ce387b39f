/*
 * Tests the settings drawer on CustomerService. The push switches take their state from
 * PreferenceStore, and the all-off switch disables three of the others. Saving writes the
 * preferences and posts them to the stub under /api/settings/mobile. A second test follows the
 * help link, the more-settings link and the back arrow, checking the screen and request code each
 * one uses.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerService;
import fi.obroren.issuing.IssuingSettingsPage;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    private static Switch pushSwitch(Activity screen, int row) {
        // Every setting row reuses the push_switch id, so the lookup goes through the row first.
        return screen.findViewById(row).findViewById(R.id.push_switch);
    }

    @Test
    public void switchesFollowStoredSettingsAndSavePostsThem() throws Exception {
        IssuingApplication app = Steps.stub();
        app.cards = new Card[0];
        app.token = StubServer.login("matti");
        // All four stored flags are set true, yet the coupon switch below starts off, so that
        // switch is not driven by these keys.
        for (String key : new String[]{"AuthorizationPushAllowed", "CustomerReferencePushAllowed", "MessagePushAllowed", "AnyPushAllowed"}) {
            PreferenceStore.putBoolean(app, key, true);
        }
        CustomerService screen = Robolectric.buildActivity(CustomerService.class).setup().get();

        Switch authorize = pushSwitch(screen, R.id.authorization_push);
        Switch reminder = pushSwitch(screen, R.id.reminder_push);
        Switch coupon = pushSwitch(screen, R.id.benefit_push);
        Switch messages = pushSwitch(screen, R.id.customer_service_push);
        Switch allOff = pushSwitch(screen, R.id.all_off_push);
        Button save = screen.findViewById(R.id.push_save_button);
        assertTrue(authorize.isChecked() && reminder.isChecked() && messages.isChecked() && allOff.isChecked());
        assertFalse(coupon.isChecked());
        // With all-off on, the authorization, coupon and message switches are disabled, while the
        // reminder switch stays usable.
        assertFalse(authorize.isEnabled() || coupon.isEnabled() || messages.isEnabled());
        assertTrue(reminder.isEnabled());
        // The save button shows only after a switch has changed.
        assertEquals(View.GONE, save.getVisibility());
        assertEquals("Versio: 2.5.3", ((TextView) screen.findViewById(R.id.app_version)).getText().toString());

        // Clicking all-off turns it off, which enables the other switches and reveals save.
        allOff.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        assertTrue(authorize.isEnabled() && coupon.isEnabled() && messages.isEnabled());
        // Messages are turned off, so the saved values differ from the seeded ones.
        messages.performClick();
        save.performClick();

        // Saving hides the button again and writes the switches to PreferenceStore at once.
        assertEquals(View.GONE, save.getVisibility());
        assertFalse(PreferenceStore.getBoolean(app, "AnyPushAllowed"));
        assertFalse(PreferenceStore.getBoolean(app, "MessagePushAllowed"));
        // The POST is sent in the background, so the test waits for the stub to record it.
        Steps.waitFor(() -> StubServer.requests.toString().contains("POST /api/settings/mobile"));
        // The "all off" switch is stored inverted and sent as AnyPushAllowed.
        assertTrue(StubServer.settings("matti").get("AnyPushAllowed").getAsBoolean());
        assertFalse(StubServer.settings("matti").get("MessagePushAllowed").getAsBoolean());
        assertTrue(StubServer.settings("matti").get("CustomerReferencePushAllowed").getAsBoolean());
        // A new screen shows the saved switches.
        CustomerService again = Robolectric.buildActivity(CustomerService.class).setup().get();
        // A new screen reads PreferenceStore again and so shows messages off.
        assertFalse(pushSwitch(again, R.id.customer_service_push).isChecked());
    }

    @Test
    public void helpMoreSettingsAndBackArrow() {
        IssuingApplication app = (IssuingApplication) RuntimeEnvironment.getApplication();
        app.cards = new Card[0];
        CustomerService screen = Robolectric.buildActivity(CustomerService.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.settings_show_help).performClick();
        ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
        assertEquals(IssuingWebPage.class.getName(), help.intent.getComponent().getClassName());
        // Help opens IssuingWebPage with request code 16 and the help URL in WEB_URL; more
        // settings uses 15.
        assertEquals(16, help.requestCode);
        assertEquals(screen.getString(R.string.aa_help_page_url), help.intent.getStringExtra("WEB_URL"));

        screen.findViewById(R.id.more_settings_link).performClick();
        ShadowActivity.IntentForResult more = shadow.getNextStartedActivityForResult();
        assertEquals(IssuingSettingsPage.class.getName(), more.intent.getComponent().getClassName());
        assertEquals(15, more.requestCode);

        screen.findViewById(R.id.imageHeaderLeft).performClick();
        // The back arrow finishes without setting a result, so the Android default RESULT_CANCELED
        // is returned.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
