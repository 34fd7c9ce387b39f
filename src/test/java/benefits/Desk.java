/*
 * Robolectric records started services without running them. serve drains that queue and runs
 * RestService and DownloadService by hand. waitFor alternates serve with idling the main looper,
 * so replies posted back to the UI thread are handled until the condition holds.
 */
package benefits;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.DownloadService;
import fi.obroren.restService.RestService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.Steps;

/** Steps the benefit and customer-service tests share: a logged-in user, the services, dialogs and waiting. */
final class Desk {

    private Desk() {
    }

    /** The stub reseeded and the app holding a token of matti, as after a login. */
    static IssuingApplication logIn() {
        IssuingApplication app = Steps.logIn("matti", "p-matti");
        app.setCards(null);
        return app;
    }

    /** Runs the RestService requests and image downloads the screens started, as the platform would. */
    static void serve(IssuingApplication app) {
        Intent service;
        // Loops until the queue is empty, so services started while one is handled are run in the
        // same call; services of any other class are dropped unrun.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RestService.class.getName())) {
                // onHandleIntent is called directly on the test thread instead of through the
                // service's own worker.
                Robolectric.buildIntentService(RestService.class, service).get().onHandleIntent(service);
            } else if (service.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Robolectric.buildIntentService(DownloadService.class, service).get().onHandleIntent(service);
            }
        }
    }

    /** Idles the main looper, running the started RestService requests, until the condition holds (at most 10 s). */
    static void waitFor(IssuingApplication app, BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not looper time; with a 20 ms sleep per round that is
        // at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            serve(app);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown alert's message, after which its positive button is pressed. */
    static String confirm() {
        // Idles first so a dialog posted by the click is showing before it is fetched, and again
        // so the positive button's action has run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
