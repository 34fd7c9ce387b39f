/*
 * Reacts to the "all off" switch in the settings drawer by showing the save button, toggling three
 * other switches and posting a deferred action. The switches are handed in by the activity; the
 * listener only changes their visibility and enabled state.
 */
package app.base;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The settings drawer's "all off" switch: a change shows the save button, "all off" disables the
 * authorization, benefit and customer service switches (the reminder switch stays editable), and
 * the drawer is scrolled to the save button.
 */
public final class AllOffSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    public final IssuingBaseActivity root;
    public final Button saveButton;
    public final Switch authorizeSwitch;
    public final Switch couponSwitch;
    public final Switch messagesSwitch;
    public final Switch customerRefSwitch;

    public AllOffSwitchListener(IssuingBaseActivity root, Button saveButton, Switch authorizeSwitch, Switch couponSwitch, Switch messagesSwitch, Switch customerRefSwitch)
    {
        this.root = root;
        this.saveButton = saveButton;
        this.authorizeSwitch = authorizeSwitch;
        this.couponSwitch = couponSwitch;
        this.messagesSwitch = messagesSwitch;
        this.customerRefSwitch = customerRefSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        // Any change, on or off, shows the save button, so turning "all off" back off still leaves
        // a change to save.
        saveButton.setVisibility(View.VISIBLE);
        // The switches are enabled exactly when "all off" is unchecked, so unchecking it makes
        // them editable again.
        authorizeSwitch.setEnabled(!checked);
        couponSwitch.setEnabled(!checked);
        messagesSwitch.setEnabled(!checked);
        // Posting defers the action (kind 1, given this listener) until the main thread runs it
        // after this callback has returned.
        saveButton.post(new DeferredActionRunnable(1, this));
    }
}
