/*
 * Checks the home screen after sign-in: badge counts, the main image and the pager header. It also
 * covers badge resets when returning from purchases or messages, a broadcast that refreshes the
 * badges, and the button that opens a separate refueling app. Tests sign in with Steps.signIn and
 * act on views. They use shadowOf to capture started activities, install a fake app, or feed
 * activity results back. Steps.waitFor and waitForRequest cover the parts the app does in the
 * background.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fi.obroren.issuing.CustomerServiceMessages;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.PurchasesIssuing;
import fi.sbusiness.mobiili.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The result of findViewById is used without a check, so a missing id throws instead of
     * returning false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsBadgeCountsTheImageAndTwoPages() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        // The badge count and the image arrive separately, so both are awaited before anything is
        // asserted.
        Steps.waitFor(() -> shown(home, R.id.purchases_number) && home.imageLoaded);

        // matti's badges sum to 3 + 1 purchases, 2 benefits and 1 message.
        assertEquals("4", text(home, R.id.purchases_number));
        assertEquals("2", text(home, R.id.benefits_number));
        assertEquals("1", text(home, R.id.messages_number));
        assertNotNull(((ImageView) home.findViewById(R.id.imageHomeMain)).getDrawable());

        // The header tracks the pager as current/total, so moving to page index 1 turns it into
        // 2/2.
        assertEquals("Yrityskortti 1/2", text(home, R.id.textHeaderCenter));
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        Steps.waitFor(() -> text(home, R.id.textHeaderCenter).equals("Yrityskortti 2/2"));
    }

    @Test
    public void badgesResetOnReturnFromPurchasesOrMessagesAndRefreshOnBroadcast() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        Steps.waitFor(() -> shown(home, R.id.purchases_number));

        home.findViewById(R.id.home_purchases_btn).performClick();
        Intent purchases = Steps.started(home, PurchasesIssuing.class);
        // Even a cancelled return from purchases hides its badge straight away; the matching reset
        // request is then awaited in the stub's log.
        shadowOf(home).receiveResult(purchases, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, home.findViewById(R.id.purchases_number).getVisibility());
        Steps.waitForRequest("POST /api/badge/reset/0");

        home.findViewById(R.id.footer_message).performClick();
        Intent messages = Steps.started(home, CustomerServiceMessages.class);
        // Messages follow the same pattern with their own badge and a reset request ending in 2.
        shadowOf(home).receiveResult(messages, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, home.findViewById(R.id.messages_number).getVisibility());
        Steps.waitForRequest("POST /api/badge/reset/2");

        // A new message arrives on the server and the push broadcast refreshes the counts.
        synchronized (stub.StubServer.class) {
            stub.StubServer.find("badges", "CardId", "c-matti-2").addProperty("MessageCount", 4);
        }
        // The broadcast alone makes the screen reload the counts; nothing else is triggered
        // between the data change and the wait.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BadgesMessageReceiver"));
        Steps.waitFor(() -> shown(home, R.id.messages_number));
        assertEquals("4", text(home, R.id.messages_number));
        // The purchases badge stays hidden after the refresh because its count was reset on the
        // server earlier in this test.
        assertEquals(View.GONE, home.findViewById(R.id.purchases_number).getVisibility());
    }

    @Test
    public void refuelingPageOpensTheOtherAppOrItsStorePage() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        View button = home.findViewById(R.id.open_s_mobile_button);

        // With no refueling app installed, the click opens the store page for that package.
        button.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fi.example.refueling", store.getDataString());

        ComponentName other = new ComponentName("fi.example.refueling", "fi.example.refueling.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes the same button launch the app
        // directly instead of the store.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(other, launcher);
        button.performClick();
        assertTrue(other.equals(shadowOf(home).getNextStartedActivity().getComponent()));
    }
}
