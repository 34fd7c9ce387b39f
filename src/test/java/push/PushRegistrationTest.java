package push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.pushNotification.RegistrationIntentService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static String pushTokens() {
        return StubServer.find("people", "_Username", "matti").getAsJsonArray("_PushTokens").toString();
    }

    @Test
    public void loginSendsTheFcmTokenToTheServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        IssuingApplication app = (IssuingApplication) RuntimeEnvironment.getApplication();
        PreferenceStore.putBoolean(app, "is_registered", true);
        PreferenceStore.putString(app, "user_account", "matti");
        PreferenceStore.saveAccountSession(app, "matti", "Salasana1");

        Robolectric.buildActivity(HomeIssuing.class).setup();

        Intent[] service = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                service[0] = next;
            }
            return service[0] != null;
        });
        Robolectric.buildIntentService(RegistrationIntentService.class, service[0]).create().handleIntent();

        String token = FirebaseInstanceId.getInstance().getToken();
        await(() -> pushTokens().contains(token));
        assertTrue(pushTokens().contains(token));
    }
}
