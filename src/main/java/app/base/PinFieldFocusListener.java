package app.base;

import android.view.View;
import android.widget.EditText;

import fi.obroren.issuing.PromptPin;

/**
 * Click listener for the PIN digit slots. The hidden PIN field receives focus,
 * the clicked slot is highlighted and the input cursor is moved accordingly.
 */
public final class PinFieldFocusListener implements View.OnClickListener
{
    public final PromptPin pin;
    public final EditText editText;
    public final int index;

    public PinFieldFocusListener(PromptPin pin, EditText editText, int index)
    {
        this.pin = pin;
        this.editText = editText;
        this.index = index;
    }

    @Override
    public void onClick(View v)
    {
        // Slots only display, and typing always goes into the hidden field. An existing digit is
        // selected for overwriting: index 1 with 3 digits selects 1..2. Otherwise the cursor goes
        // to the end.
        pin.secretPinField.requestFocus();
        pin.highlightSlot(editText, true);
        pin.showSoftKeyboard();

        // Set the cursor to the correct index
        if (pin.secretPinField.getText().length() >= index + 1)
            pin.secretPinField.setSelection(index, index + 1);
        else // Make the cursor point to the last position
            pin.secretPinField.setSelection(pin.secretPinField.getText().length());
    }
}
