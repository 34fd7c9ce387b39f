package purchases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.PurchasesCardScrollView;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.model.Purchase;
import fi.sbusiness.mobiili.release.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** Steps the purchase tests share: a logged-in user, the purchase list, its rows and waiting. */
final class Shop {

    private Shop() {
    }

    /** The stub reseeded and the app holding a token of this user, as after a login. */
    static IssuingApplication logIn(String user, String personId) {
        StubServer.start();
        StubServer.reset();
        IssuingApplication app = (IssuingApplication) RuntimeEnvironment.getApplication();
        app.setToken(StubServer.login(user));
        app.setTicket(personId);
        return app;
    }

    /** The purchase list, started with the given intent, once its first page shows rows. */
    static PurchasesIssuing purchases(Intent intent) {
        PurchasesIssuing list = Robolectric.buildActivity(PurchasesIssuing.class, intent).setup().get();
        waitFor(() -> list.layouts != null && container(list, 0).getChildCount() > 1);
        return list;
    }

    static LinearLayout container(PurchasesIssuing list, int page) {
        return (LinearLayout) page(list, page).findViewById(R.id.purchase_container);
    }

    static PurchasesCardScrollView page(PurchasesIssuing list, int page) {
        return list.layouts[page].getPurchasesCardScrollView();
    }

    /** The row of the purchase with this authorization or transaction id on the first page. */
    static LinearLayout row(PurchasesIssuing list, String id) {
        Purchase[] purchases = page(list, 0).purchases;
        for (int i = 0; i < purchases.length; i++) {
            if (id.equals(purchases[i].getAuthorizationId()) || id.equals(purchases[i].getTransactionId())) {
                return (LinearLayout) container(list, 0).getChildAt(i + 1);
            }
        }
        throw new AssertionError(id);
    }

    /** The next started activity of the given class, skipping others. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    /** Whether the stub was sent a request starting with this text ("POST /api/..."). */
    static boolean sent(String start) {
        synchronized (StubServer.requests) {
            for (String request : StubServer.requests) {
                if (request.startsWith(start)) return true;
            }
        }
        return false;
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
}
