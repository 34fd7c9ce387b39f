/*
 * Checks that a registered user's push token reaches that user's record on the server. The test
 * stores the account, builds HomeIssuing and waits for it to start RegistrationIntentService. It
 * then runs that service by hand and polls the stub's person "matti" until its _PushTokens array
 * holds the token that FirebaseInstanceId gives.
 */
package push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.waitFor;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.pushNotification.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Returns the array as JSON text, so contains() finds the token as a quoted substring; it
     * throws if the stub has no such person.
     */
    static String pushTokens() {
        return StubServer.find("people", "_Username", "matti").getAsJsonArray("_PushTokens").toString();
    }

    @Test
    public void loginSendsTheFcmTokenToTheServer() throws Exception {
        IssuingApplication app = Steps.stub();
        Steps.register(app, "matti", "Salasana1");

        Robolectric.buildActivity(HomeIssuing.class).setup();

        // A one-element array lets the lambda store the intent; services of other classes are
        // taken off the queue and dropped.
        Intent[] service = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                service[0] = next;
            }
            return service[0] != null;
        });
        // Robolectric only records started services, so the captured intent is run here through
        // the controller's handleIntent.
        Robolectric.buildIntentService(RegistrationIntentService.class, service[0]).create().handleIntent();

        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> pushTokens().contains(token));
        assertTrue(pushTokens().contains(token));
    }
}
