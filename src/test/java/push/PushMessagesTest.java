/*
 * Delivers data pushes to IssuingFCMListenerService the way FCM does, from a worker thread, and
 * checks the notification it posts: its channel, title and text, and the screen its tap opens by
 * way of HomeIssuing. Further tests add data to the stub server and expect a push to refresh the
 * coupon or message screen that is showing. The password reset push is checked both with a screen
 * showing and with none. Every test starts logged in and registered as matti, with the PIN
 * verified and no target left in TargetListener.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import app.base.TargetListener;
import app.util.PreferenceStore;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.BenefitSelect;
import fi.obroren.issuing.CustomerService;
import fi.obroren.issuing.CustomerServiceMessages;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.issuing.IssuingSettingsPage;
import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.pushNotification.IssuingFCMListenerService;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private IssuingApplication app;
    private NotificationManager notifications;
    private IssuingFCMListenerService service;

    @Before
    public void logIn() {
        app = Steps.logIn("matti", "p-matti");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Steps.register(app, "matti", "Salasana1");
        app.pinVerified = true; // the PIN was given in this session
        // TargetListener.INSTANCE is shared by every test in the run, so a target left over from
        // an earlier test is cleared here.
        TargetListener.INSTANCE.target = null;
        // The service is created once per test, and push() calls it directly.
        service = Robolectric.setupService(IssuingFCMListenerService.class);
    }

    /** Delivers a data push as FCM does (on a worker thread), and returns the notification it posted. */
    private Notification push(String... keysAndValues) throws InterruptedException {
        RemoteMessage.Builder message = new RemoteMessage.Builder("server@fcm.googleapis.com");
        // Arguments are read as key and value pairs; an odd count would index past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The snapshot is taken first, so the notification this push adds can be told apart from
        // earlier ones.
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        Thread worker = new Thread(() -> service.onMessageReceived(message.build()));
        worker.start();
        // join makes the service call finish before the main looper runs, so anything it posted to
        // the main thread is then drained by idleMainLooper.
        worker.join();
        ShadowLooper.idleMainLooper();
        List<Notification> after = new ArrayList<>(shadowOf(notifications).getAllNotifications());
        after.removeAll(before);
        // Returns null when the push posted nothing, otherwise the first new notification.
        return after.isEmpty() ? null : after.get(0);
    }

    /** Taps the notification: HomeIssuing opens with its intent; returns the screen HomeIssuing opens. */
    private Intent tap(Notification notification) {
        // The intent saved in the content PendingIntent is what a tap would send, so HomeIssuing
        // is built with it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        Intent started;
        do { // skips the notification permission request
            started = shadowOf(home).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    @Test
    public void eachTypePostsItsNotificationOnItsChannelAndItsTapOpensItsScreen() throws Exception {
        // Each case holds the push type, the screen its tap must reach, and the string resource
        // naming its channel.
        Object[][] cases = {
                {"NewAuthorization", PurchasesIssuing.class, R.string.aa_new_authorization},
                {"TransactionMissingCustomerReference", PurchasesIssuing.class, R.string.aa_app_name},
                {"NewCoupon", BenefitSelect.class, R.string.aa_benefits},
                {"NewMessage", CustomerServiceMessages.class, R.string.aa_customer_service},
                {"NewInformation", IssuingSettingsPage.class, R.string.aa_app_name},
        };
        for (Object[] c : cases) {
            String type = (String) c[0];
            Notification n = push("type", type, "message", "Viesti " + type,
                    "AuthorizationId", "a-matti-1-01", "PageName", type.equals("NewInformation") ? "AdvancedSettings" : "");

            // Every push broadcasts BadgesMessageReceiver, and the list is cleared so the next
            // case's get(0) is its own broadcast.
            assertEquals("BadgesMessageReceiver", shadowOf(app).getBroadcastIntents().get(0).getAction());
            shadowOf(app).clearBroadcastIntents();
            // Each type gets its own channel, whose id is the type and whose name is the string
            // from its case.
            assertEquals(type, n.getChannelId());
            assertEquals(app.getString((Integer) c[2]), notifications.getNotificationChannel(type).getName());
            assertEquals(app.getString(R.string.aa_push_notification_title), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Viesti " + type, n.extras.getString(Notification.EXTRA_TEXT));
            Intent opened = tap(n);
            // The type leads the failure message, so a wrong routing names its case.
            assertEquals(type, ((Class<?>) c[1]).getName(), opened.getComponent().getClassName());

            if (type.equals("NewAuthorization")) {
                // The purchases screen hands the authorization on to its details.
                assertEquals("a-matti-1-01", opened.getStringExtra("AUTHORIZATION_ID"));
                // Building the purchases screen with the tapped intent makes it start the details
                // screen at once, carrying the same authorization id.
                PurchasesIssuing purchases = Robolectric.buildActivity(PurchasesIssuing.class, opened).setup().get();
                Intent details = shadowOf(purchases).getNextStartedActivity();
                assertEquals(PurchaseDetailsIssuing.class.getName(), details.getComponent().getClassName());
                assertEquals("a-matti-1-01", details.getStringExtra("AUTHORIZATION_ID"));
            }
        }
        // The five cases leave five notifications in all.
        assertEquals(5, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void couponAndMessagePushesRefreshTheScreenShowingOnTheMainThread() throws Exception {
        BenefitSelect coupons = Robolectric.buildActivity(BenefitSelect.class).setup().get();
        LinearLayout rows = coupons.findViewById(R.id.benefit_container);
        // The coupon screen starts with five rows from the stub.
        waitFor(() -> rows.getChildCount() == 5);
        // A copy of cp-01 with a new id and title is appended to the stub data, so only a fresh
        // fetch can show it.
        JsonObject coupon = StubServer.find("coupons", "Id", "cp-01").deepCopy();
        coupon.addProperty("Id", "cp-new");
        coupon.addProperty("MobileTitle", "Uusi etu");
        StubServer.data().getAsJsonArray("coupons").add(coupon);
        // The push runs on a worker thread, and waitFor gives the screen time until the sixth row
        // appears.
        push("type", "NewCoupon", "message", "Uutta");
        waitFor(() -> rows.getChildCount() == 6);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(Steps.text(rows.getChildAt(i), R.id.titleTextView));
        assertTrue(titles.toString(), titles.contains("Uusi etu"));

        CustomerServiceMessages messages = Robolectric.buildActivity(CustomerServiceMessages.class).setup().get();
        LinearLayout bubbles = messages.findViewById(R.id.message_container);
        waitFor(() -> bubbles.getChildCount() == 2);
        // The first answer in thread m-1 is copied with a new id, new content and a later time,
        // then appended to the same thread.
        JsonObject answer = StubServer.find("messages", "Id", "m-1").getAsJsonArray("Messages").get(0).getAsJsonObject().deepCopy();
        answer.addProperty("Id", "m-new");
        answer.addProperty("Content", "Uusi vastaus");
        answer.addProperty("CreatedDateTime", "2026-12-12T12:00:00+0200");
        StubServer.find("messages", "Id", "m-1").getAsJsonArray("Messages").add(answer);
        push("type", "NewMessage", "message", "Uutta");
        waitFor(() -> bubbles.getChildCount() == 3);
        // The new answer shows as the third bubble, with its text prefixed by Asiakaspalvelu: and
        // a space.
        assertEquals("Asiakaspalvelu: Uusi vastaus", Steps.text(bubbles.getChildAt(2), R.id.message_text));
    }

    @Test
    public void passwordResetWithAScreenShowingClearsTheSessionAndOpensLogin() throws Exception {
        // A screen is already open when the reset push arrives.
        CustomerService screen = Robolectric.buildActivity(CustomerService.class).setup().get();

        Notification n = push("type", "NewPassword", "message", "Salasana vaihdettu");

        // The push logs the user out, finishes the open screen and starts home with
        // PASSWORD_RESET_PUSH_NOTIFICATION set.
        assertFalse(PreferenceStore.isLoggedIn(app));
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("PASSWORD_RESET_PUSH_NOTIFICATION", false));
        HomeIssuing homeScreen = Robolectric.buildActivity(HomeIssuing.class, home).setup().get();
        // Home built from that intent goes to registration, and so does a tap on the notification.
        assertEquals(IssuingRegistration.class.getName(), shadowOf(homeScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(IssuingRegistration.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void passwordResetWithNoScreenDeregistersAndBlanksThePassword() throws Exception {
        push("type", "NewPassword", "message", "Salasana vaihdettu");

        // The deregistration is waited for because it arrives after the push returns, and its body
        // must carry a ServiceToken field.
        waitFor(() -> StubServer.requests.toString().contains("POST /api/pushnotification/deregister"));
        assertTrue(StubServer.requests.stream().anyMatch(
                r -> r.startsWith("POST /api/pushnotification/deregister") && r.contains("\"ServiceToken\"")));
        // Both the stored password for matti and user_account end up blank.
        assertEquals("", PreferenceStore.getPassword(app, "matti"));
        assertEquals("", PreferenceStore.getString(app, "user_account"));
    }
}
