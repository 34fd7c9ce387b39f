/*
 * Test helpers built on StubServer and Robolectric. stub() starts and reseeds the server and must
 * come first; logIn and register prepare the app's stored state in two different ways. waitFor is
 * the polling loop that run, signIn and waitForRequest all rely on: it lets the main looper
 * deliver results while the server answers on its own thread. Sent requests and started activities
 * are read back afterwards through sent and started.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.AppState;
import app.http.ApiResult;
import app.http.RequestTask;
import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.sbusiness.mobiili.release.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Steps the tests share: the stub, a logged-in user, waiting, started screens, sent requests, toasts and texts. */
public final class Steps {

    private Steps() {
    }

    /** The stub started and reseeded; the application. */
    public static IssuingApplication stub() {
        StubServer.start();
        // start() does nothing once the server runs, but reset() reseeds on every call, so each
        // test begins from data.json with no tokens or logged requests left by the one before.
        StubServer.reset();
        return (IssuingApplication) RuntimeEnvironment.getApplication();
    }

    /** The stub reseeded and the app holding a token of this user, as after a login. */
    public static IssuingApplication logIn(String user, String personId) {
        IssuingApplication app = stub();
        // The token comes straight from StubServer.login, so no login request reaches the stub or
        // appears in its request log.
        app.setToken(StubServer.login(user));
        app.setTicket(personId);
        return app;
    }

    /** Stores the account as registration does. */
    public static void register(Context app, String user, String password) {
        PreferenceStore.putBoolean(app, "is_registered", true);
        PreferenceStore.putString(app, "user_account", user);
        PreferenceStore.saveAccountSession(app, user, password);
    }

    /**
     * Stores the account as registration does, opens Home (which fetches the token, the person and
     * the cards from the stub) and waits until the cards and their funds are in.
     */
    public static HomeIssuing signIn(String user, String password) {
        IssuingApplication app = stub();
        register(app, user, password);
        AppState.INSTANCE.stale = false;
        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class).setup().get();
        // Home loads its data through the stub asynchronously, so this polls until the pager
        // exists, the cards are set and no request is still pending.
        waitFor(() -> home.findViewById(R.id.home_view_pager) != null && app.getCards() != null
                && app.getPendingRequests().isEmpty());
        return home;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock time bounds the wait, and a condition that is already true returns at once
        // without idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs what the app posted to the main thread, such as a finished request's result.
            // The 20 ms sleep then gives the server's own thread time to answer before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a request task as the screens do and waits (at most 10 s) for its delivered result. */
    public static ApiResult run(RequestTask task, String... params) {
        ApiResult[] out = new ApiResult[1];
        // The listener must be set before execute. A null result leaves out[0] null, so the wait
        // would end only at the 10 s timeout.
        task.listener = result -> out[0] = result;
        task.execute(params);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The next started activity of the given class, skipping others. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent;
        // Each call removes an intent from the activity's started queue, so non-matching intents
        // before the match are consumed and lost to later calls. The method gives null when
        // nothing matches.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    /** Whether the stub was sent a request starting with this text ("POST /api/..."). */
    public static boolean sent(String start) {
        // Iterating a Collections.synchronizedList needs the list's own lock held, because the
        // server thread may add requests while this reads.
        synchronized (StubServer.requests) {
            for (String request : StubServer.requests) {
                if (request.startsWith(start)) return true;
            }
        }
        return false;
    }

    /** Waits for the stub to have received the request, e.g. "POST /api/badge/reset/0". */
    public static void waitForRequest(String start) {
        waitFor(() -> sent(start));
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives an empty string when no toast has been shown; otherwise it reads the TextView
        // R.id.toast_text inside the toast's view.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Throws NullPointerException when the id isn't found and ClassCastException when the view
     * isn't a TextView; the Activity overload behaves the same.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
