/*
 * Dispatches taps on the PIN prompt by mode. Modes 0 and 3 check the entered PIN before
 * registering it. Modes 1 and 2 lock the prompt out. Any other mode shows a toast asking for a
 * fingerprint scan.
 */
package app.base;

import android.view.View;

import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;

public final class PinClickListener implements View.OnClickListener
{
    public final int mode;
    public final PromptPin pin;

    public PinClickListener(PromptPin pin, int mode)
    {
        this.mode = mode;
        this.pin = pin;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
            case 0:
            {
                String pinText = pin.secretPinField.getText().toString();
                // Only exactly four characters are accepted; for example 123 or 12345 shows the
                // error toast and clears the PIN fields.
                if (pinText.length() == 4)
                {
                    PromptPin.onPinRegistered(pin);
                }
                else
                {
                    pin.showToast(pin.getResources().getString(R.string.aa_pin_error));
                    pin.clearPinFields();
                }

                break;
            }

            case 1:
            {
                // Locking out is the same in modes 1 and 2, and the clicked view is not consulted.
                pin.lockOut();
                break;
            }

            case 2:
            {
                pin.lockOut();
                break;
            }

            case 3:
            {
                String pinText = pin.secretPinField.getText().toString();
                if (pinText.length() == 4)
                {
                    PromptPin.onPinRegistered(pin);
                }
                else
                {
                    pin.showToast(pin.getResources().getString(R.string.aa_pin_error));
                    pin.clearPinFields();
                }

                break;
            }

            default:
            {
                pin.showToast(pin.getString(R.string.aa_scan_fingerprint));
                break;
            }
        }
    }
}
