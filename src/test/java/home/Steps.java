package home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.base.AppState;
import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.sbusiness.mobiili.release.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the home and card tests share: signing in through Home, waiting and started screens. */
final class Steps {

    private Steps() {
    }

    /**
     * Stores the account as registration does, opens Home (which fetches the token, the person and
     * the cards from the stub) and waits until the cards and their funds are in.
     */
    static HomeIssuing signIn(String user, String password) {
        stub.StubServer.start();
        stub.StubServer.reset();
        IssuingApplication app = (IssuingApplication) RuntimeEnvironment.getApplication();
        PreferenceStore.putBoolean(app, "is_registered", true);
        PreferenceStore.putString(app, "user_account", user);
        PreferenceStore.saveAccountSession(app, user, password);
        AppState.INSTANCE.stale = false;
        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class).setup().get();
        waitFor(() -> home.findViewById(R.id.home_view_pager) != null && app.getCards() != null
                && app.getPendingRequests().isEmpty());
        return home;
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

    /** Waits for the stub to have received the request, e.g. "POST /api/badge/reset/0". */
    static void waitForRequest(String start) {
        waitFor(() -> {
            synchronized (stub.StubServer.requests) {
                return stub.StubServer.requests.stream().anyMatch(r -> r.startsWith(start));
            }
        });
    }
}
