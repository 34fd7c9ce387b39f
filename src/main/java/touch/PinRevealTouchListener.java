/*
 * Shows the stored PIN digits while the reveal button is pressed and restores the placeholders on
 * release or cancel. The kind field does not change what it does.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

import fi.obroren.issuing.pincodeviewer.PinCodeViewerActivity;

/**
 * Kind 1: the card PIN shows in the four slots while the reveal button is held and the
 * placeholders come back when it is released.
 */
public final class PinRevealTouchListener implements View.OnTouchListener {

    public final int kind;
    public final PinCodeViewerActivity activity;

    public PinRevealTouchListener(int kind, PinCodeViewerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits, so the cases match in multi-touch events as well.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The button shows only once the four digits have arrived.
                byte[] pin = activity.pinBytes;
                // Each byte is cast to a char, which for ASCII digits is the digit itself; fewer
                // than four bytes throws ArrayIndexOutOfBoundsException.
                activity.pinSlot0.setText(String.valueOf((char) pin[0]));
                activity.pinSlot1.setText(String.valueOf((char) pin[1]));
                activity.pinSlot2.setText(String.valueOf((char) pin[2]));
                activity.pinSlot3.setText(String.valueOf((char) pin[3]));
                // Consuming the down event makes the view receive the later up or cancel.
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel, for example when a parent takes over the gesture, hides the digits just as
            // a release does.
            case MotionEvent.ACTION_CANCEL:
                activity.showPlaceholders();
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
