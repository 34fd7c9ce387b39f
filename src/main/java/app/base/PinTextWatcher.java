/*
 * Watches one digit field of the PIN prompt: once it holds a single character other than "●", it
 * schedules a deferred action after retryDelayMs and moves focus to the next field. The last field
 * has no next field and instead acts on the whole PIN by the prompt's mode: check it against the
 * stored PIN, end entry, or first verify the old PIN and then ask for a new one.
 */
package app.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;

public final class PinTextWatcher implements TextWatcher {
    public final PromptPin promptPin;
    public final EditText pinInput;
    public final EditText focusView;

    public PinTextWatcher(PromptPin promptPin, EditText pinInput, EditText focusView) {
        this.promptPin = promptPin;
        this.pinInput = pinInput;
        this.focusView = focusView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A field holding only "●", or an empty or longer text, triggers nothing.
        if (pinInput.getText().length() == 1 && !pinInput.getText().toString().equals("●")) {
            pinInput.postDelayed(new DeferredActionRunnable(5, this), promptPin.retryDelayMs);
            View nextFocus = focusView;
            // The last digit field has no following field to focus
            if (nextFocus == null) {
                switch (androidx.fragment.app.EnumCodes.ordinal(promptPin.pinMode)) {
                    case 0:
                        // Mode 0: a matching PIN hides the keyboard, moves focus to a hidden view
                        // and completes verification; a mismatch goes to handleWrongPin.
                        if (promptPin.secretPinField.getText().toString().equals(promptPin.storedPin)) {
                            promptPin.hideSoftKeyboard(promptPin.findViewById(R.id.promt_pin_layout));
                            promptPin.findViewById(R.id.hide_focus).requestFocus();
                            promptPin.completeVerification();
                        } else {
                            PromptPin.handleWrongPin(promptPin);
                        }
                        return;
                    case 1:

                        // Mode 1 only closes the keyboard and aims focus at the hidden view; the
                        // shared requestFocus below makes the move.
                        promptPin.hideSoftKeyboard(promptPin.findViewById(R.id.promt_pin_layout));
                        nextFocus = promptPin.findViewById(R.id.hide_focus);
                        break;
                    case 2:
                        // The first match while fingerprintListening is false sets the flag, shows
                        // the new-PIN prompt and clears the fields; later entries with the flag
                        // set do nothing here, and any other entry counts as a wrong PIN.
                        if (!promptPin.fingerprintListening && promptPin.secretPinField.getText().toString().equals(promptPin.storedPin)) {
                            promptPin.fingerprintListening = true;
                            PromptPin.showNewPinPrompt(promptPin);
                            promptPin.clearPinFields();
                            promptPin.pinMode = 2;
                        } else if (promptPin.fingerprintListening || promptPin.secretPinField.getText().toString().equals(promptPin.storedPin)) {
                        } else {
                            PromptPin.handleWrongPin(promptPin);
                        }
                        return;
                    default:
                        return;
                }
            }
            nextFocus.requestFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
