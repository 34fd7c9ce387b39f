/*
 * Checks PromptPin, the PIN entry screen, in each mode it is opened in: setting a new PIN,
 * checking an existing one, changing it, and the card gate. It also covers lockout after repeated
 * failures and fingerprint unlock. setUp gives a fresh application with matti registered. Each
 * test stores a PIN or not, builds the screen through prompt with the extras that pick the mode,
 * and types digits with enter. The asserted pinMode values follow from those extras and from
 * whether a PIN is stored. tearDown returns the process-wide AppState to stale, since a correct
 * PIN clears it.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.AppState;
import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private IssuingApplication app;

    @Before
    public void setUp() {
        app = Ui.fresh();
        Steps.register(app, "matti", "Salasana1");
    }

    /**
     * Points the given intent at PromptPin and builds it, so tests only supply the extras.
     */
    private PromptPin prompt(Intent extras) {
        return Robolectric.buildActivity(PromptPin.class, extras.setClass(app, PromptPin.class)).setup().get();
    }

    /**
     * Appends one character at a time so the field sees a separate edit per digit, as with typing.
     */
    private static void enter(PromptPin pin, String digits) {
        EditText secret = pin.findViewById(R.id.secret_pin_field);
        for (char c : digits.toCharArray()) secret.append(String.valueOf(c));
    }

    /**
     * Overload of prompt that reads the instruction text of a screen already open.
     */
    private static String prompt(PromptPin pin) {
        return ((TextView) pin.findViewById(R.id.pin_prompt_text)).getText().toString();
    }

    /** AppState is process-wide: leave it as a fresh start has it for the tests that follow. */
    @After
    public void tearDown() {
        AppState.INSTANCE.stale = true;
    }

    @Test
    public void newPinIsSetWithFourDigitsAndMasked() {
        PromptPin pin = prompt(new Intent().putExtra("pin_prompt", true));
        assertEquals(2, pin.pinMode);
        // With no stored PIN, pin_prompt opens in mode 2 showing the register-PIN text.
        assertEquals(pin.getString(R.string.aa_register_pin), prompt(pin));

        enter(pin, "12");
        // Idles the looper 300 ms so the delayed masking of the last entered digit has run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("\u25cf", pin.pinSlot0.getText().toString());
        // Tapping slot 0 selects the first character of the hidden field; the delete key then
        // leaves the field empty.
        pin.pinSlot0.performClick();
        assertEquals(0, pin.secretPinField.getSelectionStart());
        assertEquals(1, pin.secretPinField.getSelectionEnd());
        pin.secretPinField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", pin.secretPinField.getText().toString());
        enter(pin, "12");
        // Two digits are too few: the check button shows the PIN error and clears the field.
        pin.findViewById(R.id.check_pin_button).performClick();
        assertEquals(pin.getString(R.string.aa_pin_error), Steps.toast());
        assertEquals("", pin.secretPinField.getText().toString());

        enter(pin, "2468");
        pin.findViewById(R.id.check_pin_button).performClick();
        // Setting the PIN leaves the stored password intact and returns RESULT_OK.
        assertEquals("2468", PreferenceStore.getPin(app, "matti"));
        assertEquals("Salasana1", PreferenceStore.getPassword(app, "matti"));
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertFalse(AppState.INSTANCE.stale);
    }

    @Test
    public void wrongPinShowsTheErrorAndClearsAndTheRightOneCarriesOn() {
        PreferenceStore.setPin(app, "matti", "2468");
        PromptPin pin = prompt(new Intent().putExtra("pin_prompt", true));
        // With a PIN stored, the same extra opens in mode 1 to check it instead.
        assertEquals(1, pin.pinMode);

        // The fourth digit triggers the check by itself, with no button press.
        enter(pin, "1111");
        assertEquals(pin.getString(R.string.aa_pin_error), Steps.toast());
        assertEquals("", pin.secretPinField.getText().toString());
        assertFalse(pin.isFinishing());

        enter(pin, "2468");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertFalse(AppState.INSTANCE.stale);
    }

    @Test
    public void tenWrongPinsLockOutToTheLoginPage() {
        PreferenceStore.setPin(app, "matti", "2468");
        app.setToken(stub.StubServer.login("matti"));
        PromptPin pin = prompt(new Intent().putExtra("pin_prompt", true));
        // Nine wrong PINs leave the screen open; the tenth triggers the lockout.
        for (int i = 0; i < 9; i++) enter(pin, "1111");
        assertFalse(pin.isFinishing());

        enter(pin, "1111");
        assertTrue(pin.isFinishing());
        assertEquals(pin.getString(R.string.aa_pin_locked), Steps.toast());
        // Lockout clears the stored PIN, the login state and the token, then starts HomeIssuing.
        assertEquals("", PreferenceStore.getPin(app, "matti"));
        assertFalse(PreferenceStore.isLoggedIn(app));
        assertEquals("", app.token);
        assertEquals(HomeIssuing.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinIsChangedAfterTheCurrentOne() {
        PreferenceStore.setPin(app, "matti", "2468");
        PromptPin pin = prompt(new Intent().putExtra("change_pin", true));
        // change_pin starts in mode 3, asking for the current PIN, and switches to mode 2 for the
        // new one once it matches.
        assertEquals(3, pin.pinMode);
        enter(pin, "1111");
        assertEquals(pin.getString(R.string.aa_pin_error), Steps.toast());

        enter(pin, "2468");
        assertEquals(2, pin.pinMode);
        assertEquals(pin.getString(R.string.aa_give_new_app_pin), prompt(pin));
        enter(pin, "9753");
        // In mode 2 the new PIN is saved only after the check button is pressed, even with four
        // digits typed.
        pin.findViewById(R.id.check_pin_button).performClick();
        assertEquals("9753", PreferenceStore.getPin(app, "matti"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void cardGateHandsTheCardBack() {
        PreferenceStore.setPin(app, "matti", "2468");
        PromptPin pin = prompt(new Intent().putExtra("pin_prompt_existing", true).putExtra("CARD_ID", "c-matti-1"));
        // In the card gate the forgotten-PIN link is hidden, and the CARD_ID passed in is returned
        // in the result.
        assertEquals(View.GONE, pin.findViewById(R.id.pin_forgotten_text).getVisibility());
        enter(pin, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("c-matti-1", shadowOf(pin).getResultIntent().getStringExtra("CARD_ID"));
    }

    @Test
    public void recognisedFingerprintUnlocks() {
        PreferenceStore.setPin(app, "matti", "2468");
        // Permission, detected hardware and one enrolled fingerprint are all set before the screen
        // is built, which then shows the fingerprint layout.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        PromptPin pin = prompt(new Intent().putExtra("pin_prompt", true));
        assertEquals(View.VISIBLE, pin.findViewById(R.id.fingerprint_layout).getVisibility());
        assertEquals(pin.getString(R.string.aa_unlock_also_with_fingerprint), prompt(pin));
        // A failed fingerprint is counted in failedAttempts but leaves the screen open; a match
        // then finishes it with RESULT_OK.
        sensor.authenticationFails();
        assertEquals(1, pin.failedAttempts);

        sensor.authenticationSucceeds();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }
}
