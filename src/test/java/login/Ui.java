/*
 * Helpers the login tests share. They start from a fresh stubbed application, open the login form,
 * type the credentials and run the RestService intents that Robolectric only records. Call welcome
 * before logIn, so that the cover has faded and the form responds.
 */
package login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.base.AppState;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.restService.RestService;
import fi.sbusiness.mobiili.release.R;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import support.Steps;

/** Steps the login tests share: a fresh start, the login form, the started RestService and typing. */
final class Ui {

    private Ui() {
    }

    static IssuingApplication fresh() {
        // Steps.stub supplies the stubbed application; marking AppState stale makes the next
        // screen start as it would on a fresh start.
        IssuingApplication app = Steps.stub();
        AppState.INSTANCE.stale = true;
        return app;
    }

    /** The first start fades the cover out; only then does the login form work. */
    static IssuingRegistration welcome() {
        IssuingRegistration login = Robolectric.buildActivity(IssuingRegistration.class).setup().get();
        // Advancing the main looper's clock by five seconds lets the timed fade of the cover
        // finish.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return login;
    }

    static void logIn(IssuingRegistration login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        // The click only queues a RestService intent, so the queue is run here for the login
        // request to reach the stub server.
        runRestService((IssuingApplication) login.getApplication());
    }

    /** Runs the RestService requests the screens started, as the platform would. */
    static void runRestService(IssuingApplication app) {
        Intent service;
        // Robolectric only queues started services, so each queued intent is taken off in order
        // and, if it targets RestService, handled on this thread through onHandleIntent. Other
        // services are dropped. The loop ends when the queue is empty, including any services
        // queued while handling.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RestService.class.getName())) {
                Robolectric.buildIntentService(RestService.class, service).get().onHandleIntent(service);
            }
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
