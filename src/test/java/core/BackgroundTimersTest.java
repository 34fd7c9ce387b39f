/*
 * Checks the timers that run while the app is in the background, by pausing a CustomerService
 * screen and moving the main looper's clock forward. The app is set up as a registered,
 * PIN-verified user with an active session, so every timer starts from a clean state. The clock
 * steps add up: 10 s, then 5 min in total, then 30 min in total.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.base.AppState;
import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerService;
import fi.obroren.issuing.PromptPin;
import fi.obroren.model.Card;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTimersTest {

    @Test
    public void inTheBackgroundRefreshAfter10sExitAfter5minPinAfter30min() {
        IssuingApplication app = (IssuingApplication) RuntimeEnvironment.getApplication();
        app.cards = new Card[0];
        // A stored account and session, together with pinVerified, let the screen open normally
        // instead of being redirected.
        PreferenceStore.putString(app, "user_account", "matti");
        PreferenceStore.saveAccountSession(app, "matti", "Salasana1");
        app.pinVerified = true;
        ActivityController<CustomerService> screen = Robolectric.buildActivity(CustomerService.class).setup();
        AppState state = AppState.INSTANCE;
        state.stale = false;
        app.sessionStarted = true;

        // Pausing starts the timers, so every step below is measured from here.
        screen.pause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(state.refreshNeeded);
        assertFalse(screen.get().isFinishing());

        // 10 + 290 s makes five minutes, when the screen finishes; stale stays false, so closing
        // the screen does not by itself require the PIN.
        ShadowLooper.idleMainLooper(290, TimeUnit.SECONDS);
        assertTrue(screen.get().isFinishing());
        assertFalse(state.stale);

        // At 5 + 25 = 30 minutes the state turns stale and the PIN check is dropped.
        ShadowLooper.idleMainLooper(25, TimeUnit.MINUTES);
        assertTrue(state.stale);
        assertFalse(app.pinVerified);

        // A screen opened after that first starts PromptPin with pin_prompt set.
        CustomerService next = Robolectric.buildActivity(CustomerService.class).setup().get();
        Intent started = shadowOf(next).getNextStartedActivity();
        assertEquals(PromptPin.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("pin_prompt", false));
    }
}
