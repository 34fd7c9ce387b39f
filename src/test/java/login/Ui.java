package login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.AppState;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.restService.RestService;
import fi.sbusiness.mobiili.release.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps the login tests share: the stub, the started RestService, typing, toasts and waiting. */
final class Ui {

    private Ui() {
    }

    static IssuingApplication fresh() {
        stub.StubServer.start();
        stub.StubServer.reset();
        AppState.INSTANCE.stale = true;
        return (IssuingApplication) RuntimeEnvironment.getApplication();
    }

    /** The first start fades the cover out; only then does the login form work. */
    static IssuingRegistration welcome() {
        IssuingRegistration login = Robolectric.buildActivity(IssuingRegistration.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return login;
    }

    static void logIn(IssuingRegistration login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        runRestService((IssuingApplication) login.getApplication());
    }

    /** Runs the RestService requests the screens started, as the platform would. */
    static void runRestService(IssuingApplication app) {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RestService.class.getName())) {
                Robolectric.buildIntentService(RestService.class, service).get().onHandleIntent(service);
            }
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next started activity of the given class, skipping others. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }
}
