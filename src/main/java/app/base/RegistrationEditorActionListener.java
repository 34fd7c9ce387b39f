/*
 * Starts login when the keyboard's Done action is pressed in a registration text field; returning
 * false leaves the editor's default handling of that action in place.
 */
package app.base;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fi.obroren.issuing.IssuingRegistration;

public final class RegistrationEditorActionListener implements TextView.OnEditorActionListener {

    public final IssuingRegistration registration;

    public RegistrationEditorActionListener(IssuingRegistration registration) {

        this.registration = registration;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        if (actionId == EditorInfo.IME_ACTION_DONE)
            IssuingRegistration.startLogin(registration);

        return false;
    }
}
