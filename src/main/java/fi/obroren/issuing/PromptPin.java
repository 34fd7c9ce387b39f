/*
 * Shows a four-slot PIN screen that checks the stored app PIN, registers a first PIN, or takes a
 * new one when changing it, with optional fingerprint unlock. onCreate reads intent extras and the
 * stored PIN to choose pinMode. It then hooks the visible slots and a hidden secretPinField to
 * watcher and click listener classes, which get the activity itself as an argument. Success paths
 * clear the shared AppState flags, mark the application verified and finish with RESULT_OK, while
 * ten wrong entries wipe the stored PIN and log out. Fingerprint listening starts in onResume and
 * is stopped in onPause through the shared cancelSignal.
 */
package fi.obroren.issuing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.obroren.IssuingApplication;
import fi.sbusiness.mobiili.release.R;

import app.util.PreferenceStore;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import app.base.AppState;
import app.base.EnterKeyListener;
import app.base.FingerprintAuthCallback;
import app.base.IssuingBaseActivity;
import app.base.PinClickListener;
import app.base.PinFieldFocusListener;
import app.base.PinTextWatcher;
import app.base.SecretPinTextWatcher;

public class PromptPin extends IssuingBaseActivity {

    public static final int NONE = 0;

    public IssuingApplication app;
    public EditText secretPinField;
    public EditText pinSlot0, pinSlot1, pinSlot2, pinSlot3;
    public final int retryDelayMs = 250;
    public int failedAttempts = 0;
    public final int maxAttempts = 10;
    public String storedPin;
    /**
     * Set in onCreate to 3 when the change_pin extra is true, or to 1 for an existing-PIN prompt
     * or when a PIN is stored. It is 2 when no PIN is stored. onResume offers fingerprint only in
     * modes 1 and 3.
     */
    public int pinMode;
    public android.os.CancellationSignal cancelSignal;
    public boolean fingerprintListening;

    /**
     * cancelSignal is created here so onPause can always cancel it, even if fingerprint auth never
     * started.
     */
    public PromptPin() {
        cancelSignal = new CancellationSignal();
        fingerprintListening = false;
    }

    /**
     * Resets all four slot containers to the plain background, then marks the given slot's parent
     * only when focus is true. At most one slot is highlighted, and passing false clears them all.
     * The four slot fields must already be set, which onCreate does before its first call.
     */
    public final void highlightSlot(EditText slot, boolean focus){
        ((LinearLayout)pinSlot0.getParent()).setBackground(getResources().getDrawable(R.drawable.pin_background));
        ((LinearLayout)pinSlot1.getParent()).setBackground(getResources().getDrawable(R.drawable.pin_background));
        ((LinearLayout)pinSlot2.getParent()).setBackground(getResources().getDrawable(R.drawable.pin_background));
        ((LinearLayout)pinSlot3.getParent()).setBackground(getResources().getDrawable(R.drawable.pin_background));

        if(focus) {
            ((LinearLayout) slot.getParent()).setBackground(getResources().getDrawable(R.drawable.focused_pin_background));
        }
    }

    public final void startFingerprintAuth() {
        final LinearLayout fingerprintLayout = (LinearLayout)findViewById(R.id.fingerprint_layout);
        fingerprintLayout.setVisibility(View.VISIBLE);
        final TextView pinPromptText = (TextView) findViewById(R.id.pin_prompt_text);
        // Mode 1 words the prompt as unlock-also-with-fingerprint, and any other mode, such as 3,
        // asks for the current PIN or a fingerprint.
        pinPromptText.setText(pinMode == 1 ? R.string.aa_unlock_also_with_fingerprint : R.string.aa_give_current_app_pin_or_fingerprint);
        final ImageButton fingerprintIcon = (ImageButton)findViewById(R.id.fingerprint_button);
        fingerprintIcon.setOnClickListener(new PinClickListener(this,4));

        FingerprintManager fpm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // A cancelled CancellationSignal cannot be reused, so each request gets a new one for
        // onPause to cancel.
        cancelSignal = new CancellationSignal();
        try {
            // A null crypto object makes this a plain fingerprint match; outcomes go to
            // FingerprintAuthCallback, which is handed the views it may change.
            fpm.authenticate(null, cancelSignal, 0, new FingerprintAuthCallback(this,  fingerprintLayout, fingerprintIcon, pinPromptText), null);
        } catch(Exception e) {
            // Just catch whatever exception that is thrown here, so that e.g. fingerprint permission has not
            // been granted, should not make the whole application crash
            pinPromptText.setText(R.string.aa_prompt_pin);
            fingerprintIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the screen to new-PIN entry. Focus moves to the hidden secretPinField, the
     * forgotten-PIN link is hidden, and the OK button is shown with PinClickListener code 3.
     */
    public static void showNewPinPrompt(final PromptPin pin) {
        final TextView pinPromptText = (TextView) pin.findViewById(R.id.pin_prompt_text);
        final TextView pinForgottenText = (TextView) pin.findViewById(R.id.pin_forgotten_text);
        final Button okButton = (Button) pin.findViewById(R.id.check_pin_button);

        pin.secretPinField.requestFocus();

        pinPromptText.setText(R.string.aa_give_new_app_pin);
        pinForgottenText.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);

        View.OnClickListener handleOkButton = new PinClickListener(pin, 3);

        okButton.setOnClickListener(handleOkButton);
    }

    /**
     * After the toast and clearing the fields, each wrong entry adds one to failedAttempts. The
     * tenth failure takes it from 9 to 10, equal to maxAttempts, and calls lockOut.
     */
    public static void handleWrongPin(final PromptPin pin) {
        final Resources resources = pin.getResources();
        final String pinWrongMessage = resources.getString(R.string.aa_pin_error);
        pin.showToast(pinWrongMessage);

        pin.clearPinFields();
        pin.pinSlot0.requestFocus();

        pin.failedAttempts++;
        if (pin.failedAttempts == pin.maxAttempts) {
            pin.lockOut();
        }
    }

    /**
     * The visible slots and the hidden secretPinField are emptied together, so the screen and the
     * entered value stay in step, and entry restarts at the first slot.
     */
    public final void clearPinFields() {
        pinSlot0.setText("");
        pinSlot1.setText("");
        pinSlot2.setText("");
        pinSlot3.setText("");
        secretPinField.setText("");

        highlightSlot(pinSlot0, true);
    }

    public final void completeVerification() {
        // Clear the pending flags and mark the pin as verified
        AppState state = AppState.INSTANCE;
        state.lockPending = false;
        state.promptPending = false;
        // resultIntent carries CARD_ID when the prompt was opened for an existing PIN.
        state.application.pinVerified = true;
        state.lockPending = false;
        state.stale = false;
        state.promptPending = false;
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Saves the text of secretPinField as the PIN for the current user_account and writes back the
     * hash that was read before that save. It then makes the same AppState changes as
     * completeVerification and finishes with RESULT_OK.
     */
    public static void onPinRegistered(final PromptPin pin) {
        final Resources resources = pin.getResources();
        final String pinRegisteredText = resources.getString(R.string.aa_pin_registered);
        pin.showToast(pinRegisteredText);

        //Store new pin for later use
        String id = PreferenceStore.getString(pin.self, "user_account");
        String hashedCurrent = PreferenceStore.getPinHash(pin.self, id);
        final String pinValue = pin.secretPinField.getText().toString();
        id = PreferenceStore.getString(pin.self, "user_account");
        PreferenceStore.setPin(pin.self, id, pinValue);

        id = PreferenceStore.getString(pin.self, "user_account");

        PreferenceStore.setPinHash(pin.self, id, hashedCurrent);

        AppState state = AppState.INSTANCE;
        state.lockPending = false;
        state.promptPending = false;
        state.application.pinVerified = true;
        state.lockPending = false;
        state.stale = false;
        state.promptPending = false;

        pin.setResult(Activity.RESULT_OK, pin.resultIntent);
        pin.finish();
    }

    /**
     * Lockout clears the stored PIN for the current account, logs out and blanks the token and
     * ticket. finishAffinity then closes this task's activities before HomeIssuing is started
     * fresh.
     */
    public final void lockOut() {
        String id = PreferenceStore.getString(app, "user_account");
        PreferenceStore.setPin(self, id, "");
        PreferenceStore.logout(self);
        app.setToken("");
        app.setTicket("");
        final Resources resources = getResources();
        final String pinLockedMessage = resources.getString(R.string.aa_pin_locked);
        showToast(pinLockedMessage);
        setResult(Activity.RESULT_CANCELED);
        finishAffinity();
        startActivity(new Intent(this, HomeIssuing.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        restored = true;
        app = (IssuingApplication)getApplication();
        // pinVerified is set before super.onCreate, so it already holds while the base class's
        // onCreate runs.
        app.pinVerified = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prompt_pin_code);
        String id = PreferenceStore.getString(this, "user_account");
        storedPin = PreferenceStore.getPin(this, id);

        getWindow().setBackgroundDrawableResource(R.drawable.grey_gradient);
        final Bundle extras = getIntent().getExtras();
        boolean existingPinPrompt = false;
        // change_pin wins over pin_prompt_existing when both extras are true.
        if(extras != null && extras.getBoolean("change_pin")){
            pinMode = 3;

        } else if(extras != null && extras.getBoolean("pin_prompt_existing")){
            pinMode = 1;
            existingPinPrompt = true;
            // Passes the caller's CARD_ID back through resultIntent.
            resultIntent.putExtra("CARD_ID", extras.getString("CARD_ID"));
        } else {
            final boolean freshFromOutsideApp = AppState.INSTANCE.stale;
            // When AppState is not stale, the prompt completes at once. finish() does not end
            // onCreate, so the setup below still runs before the activity closes.
            if(!freshFromOutsideApp) {
                completeVerification();
                hideSoftKeyboard(findViewById(R.id.promt_pin_layout));
            }
            if(storedPin.equals("")){
                // User does not yet have a stored pin.
                pinMode = 2;
            } else {
                pinMode = 1;
            }
        }
        showSoftKeyboard();

        // Each digit slot is the pin_slot view inside its own container, so the four share one id
        // and are looked up through their parents.
        pinSlot0 = findViewById(R.id.aa_pin_0).findViewById(R.id.pin_slot);
        pinSlot1 = findViewById(R.id.aa_pin_1).findViewById(R.id.pin_slot);
        pinSlot2 = findViewById(R.id.aa_pin_2).findViewById(R.id.pin_slot);
        pinSlot3 = findViewById(R.id.aa_pin_3).findViewById(R.id.pin_slot);

        secretPinField = findViewById(R.id.secret_pin_field);
        highlightSlot(pinSlot0, true);

        final TextView pinPromptText = (TextView) findViewById(R.id.pin_prompt_text);
        final TextView pinForgottenText = (TextView) findViewById(R.id.pin_forgotten_text);

        secretPinField.requestFocus();

        // secretPinField holds the whole PIN, and onPinRegistered reads it from there.
        secretPinField.addTextChangedListener(new SecretPinTextWatcher(this));

        // Each slot watcher gets the next slot, with null after the last, so entry chains from
        // slot 0 to slot 3.
        pinSlot0.addTextChangedListener(new PinTextWatcher(this, pinSlot0, pinSlot1));
        pinSlot1.addTextChangedListener(new PinTextWatcher(this, pinSlot1, pinSlot2));
        pinSlot2.addTextChangedListener(new PinTextWatcher(this, pinSlot2, pinSlot3));
        pinSlot3.addTextChangedListener(new PinTextWatcher(this, pinSlot3, null));

        secretPinField.setOnKeyListener(new EnterKeyListener(this, 1));

        pinSlot0.setOnClickListener(new PinFieldFocusListener(this, pinSlot0, 0));
        pinSlot1.setOnClickListener(new PinFieldFocusListener(this, pinSlot1, 1));
        pinSlot2.setOnClickListener(new PinFieldFocusListener(this, pinSlot2, 2));
        pinSlot3.setOnClickListener(new PinFieldFocusListener(this, pinSlot3, 3));

        // Cases are chosen by EnumCodes.ordinal of pinMode, not by pinMode directly.
        switch (androidx.fragment.app.EnumCodes.ordinal(pinMode)) {
            case 0:
                // A prompt opened for an existing PIN shows no forgotten-PIN link; otherwise the
                // link is shown and wired to PinClickListener code 1.
                if (existingPinPrompt) {
                    pinForgottenText.setVisibility(View.GONE);
                } else {
                    pinForgottenText.setVisibility(View.VISIBLE);
                    pinForgottenText.setOnClickListener(new PinClickListener(this, 1));
                }
                break;
            case 1:
                // The OK button is shown only in this case and in showNewPinPrompt, with listener
                // code 0 here and code 3 there.
                Button okButton = (Button) findViewById(R.id.check_pin_button);
                okButton.setVisibility(View.VISIBLE);

                pinPromptText.setText(getResources().getString(R.string.aa_register_pin));

                View.OnClickListener handleOkButton = new PinClickListener(this, 0);

                findViewById(R.id.check_pin_button).setOnClickListener(handleOkButton);

                break;
            case 2:
                    // The forgotten-PIN link here uses listener code 2 rather than the code 1 used
                    // in case 0.
                    pinPromptText.setText(getResources().getString(R.string.aa_give_current_app_pin));
                    pinForgottenText.setVisibility(View.VISIBLE);
                pinForgottenText.setOnClickListener(new PinClickListener(this,2));
            break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Disable back button at this point
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen drops the verified flag set in onCreate only when AppState is stale.
        if (AppState.INSTANCE.stale) {
            app.pinVerified = false;
        }
        // Stop the fingerprint authentication request
        cancelSignal.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Fingerprint is offered on API 23 and up, and only when hardware is present and a
        // fingerprint is enrolled. Without the permission, it is requested with code 2, and auth
        // then starts from onRequestPermissionsResult. Any exception here leaves PIN entry as the
        // only way in.
        if (pinMode == 1 || pinMode == 3) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        FingerprintManager mFingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                        if(mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints()) {
                            int check = ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT);
                            if(check != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 2);
                            }
                            else {
                                startFingerprintAuth();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. For the fingerprint permission, the grant is read again
        // with checkSelfPermission rather than from grantResults before auth starts.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for(String p : permissions) {
            if(p.equals(Manifest.permission.USE_FINGERPRINT)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                            == PackageManager.PERMISSION_GRANTED) {
                        startFingerprintAuth();
                    }
                }
            }
        }
    }
}
