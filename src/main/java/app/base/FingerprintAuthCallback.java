/*
 * Routes fingerprint authentication events to the PIN prompt. Errors and help hints become toasts.
 * Each failed scan shakes the button and counts toward lockout. Success either completes
 * verification or moves on to entering a new PIN, depending on pin.pinMode.
 */
package app.base;

import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback
{
    public final PromptPin pin;
    public final LinearLayout layout;
    public final ImageButton button;
    public final TextView messageView;

    public FingerprintAuthCallback(PromptPin pin, LinearLayout layout, ImageButton button, TextView messageView)
    {
        this.pin = pin;
        this.layout = layout;
        this.button = button;
        this.messageView = messageView;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        super.onAuthenticationError(errMsgId, errString);
        pin.showToast(errString.toString());
        // Cancelling the signal ends the scan; the fingerprint layout is then hidden and the
        // message reset to the PIN prompt string.
        pin.cancelSignal.cancel();
        messageView.setText(R.string.aa_prompt_pin);
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        super.onAuthenticationHelp(helpMsgId, helpString);
        pin.showToast(helpString.toString());
    }

    @Override
    public void onAuthenticationFailed()
    {
        super.onAuthenticationFailed();
        // Moves the button up to 20 pixels sideways; CycleInterpolator(2) makes it swing back and
        // forth twice within the 400 ms.
        Animation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(2));
        button.startAnimation(shake);

        pin.failedAttempts++;
        // The equality test fires lockOut once, when the count reaches maxAttempts; later failures
        // pass it by.
        if (pin.failedAttempts == pin.maxAttempts)
            pin.lockOut();

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        super.onAuthenticationSucceeded(result);
        if (pin.pinMode == 1)
        {
            pin.completeVerification();

        }
        else if (pin.pinMode == 3)
        {
            layout.setVisibility(View.GONE);
            PromptPin.showNewPinPrompt(pin);
            pin.clearPinFields();
            // Mode 2 matches neither branch above, so a later success only cancels the signal.
            pin.pinMode = 2;
        }

        pin.cancelSignal.cancel();
    }
}
