/*
 * Copies each digit typed into the hidden PIN field into one of four visible slots and moves the
 * highlight on to the next slot. After each edit it selects the following character, so the next
 * keystroke replaces it instead of inserting.
 */
package app.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import fi.obroren.issuing.PromptPin;

/**
 * Mirrors the hidden PIN field into four visible digit slots.
 */
public final class SecretPinTextWatcher implements TextWatcher
{
    /**
     * The screen whose hidden field and four slots this watcher updates.
     */
    public final PromptPin pin;

    public SecretPinTextWatcher(PromptPin pin)
    {
        this.pin = pin;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after)
    {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count)
    {
        // A deletion at the end leaves start equal to the length, so charAt throws. That and any
        // other failure are swallowed.
        try
        {
            // Changes that leave the field empty update no slot.
            if (s.length() > 0)
            {
                EditText pinSlotHighlight;
                // The digit at start is copied to slot start and the next slot is highlighted.
                // Slot 3 is last, so it is unhighlighted instead. Positions past 3 update no slot.
                switch (start)
                {
                    case 0:
                    {
                        // Typing "7" into an empty field gives start 0 and count 1: slot 0 becomes
                        // "7", slot 1 is highlighted, and a field length of 1 selects nothing.
                        // Only the character at start is copied, so pasting several characters
                        // fills one slot.
                        pin.pinSlot0.setText(String.valueOf(s.charAt(start)));
                        pinSlotHighlight = pin.pinSlot1;
                        pin.highlightSlot(pinSlotHighlight, true);
                        break;
                    }

                    case 1:
                    {
                        pin.pinSlot1.setText(String.valueOf(s.charAt(start)));
                        pinSlotHighlight = pin.pinSlot2;
                        pin.highlightSlot(pinSlotHighlight, true);
                        break;
                    }

                    case 2:
                    {
                        pin.pinSlot2.setText(String.valueOf(s.charAt(start)));
                        pinSlotHighlight = pin.pinSlot3;
                        pin.highlightSlot(pinSlotHighlight, true);
                        break;
                    }

                    case 3:
                    {
                        pin.pinSlot3.setText(String.valueOf(s.charAt(start)));
                        pinSlotHighlight = pin.pinSlot3;
                        pin.highlightSlot(pinSlotHighlight, false);
                        break;
                    }
                }

                // When more characters follow the edit, the next one is selected so the following
                // keystroke replaces it.
                if (pin.secretPinField.length() > start + count)
                {
                    // For example, with "1234" in the field and the second digit replaced by "5",
                    // start is 1 and count is 1: slot 1 becomes "5" and the range 2 to 3, the
                    // third digit, is selected.
                    pin.secretPinField.setSelection(start + count, start + count + 1);
                }
            }
        } catch (Exception ex)
        {
            // Failures while updating a digit slot are ignored
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Not used
    }
}
