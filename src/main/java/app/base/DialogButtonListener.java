/*
 * Forwards a dialog button press to the owning fragment's listener with the fragment's opener id;
 * both mode branches make the same call, so neither the mode nor the pressed button changes the
 * outcome.
 */
package app.base;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final AlertDialogFragment owner;

    public DialogButtonListener(AlertDialogFragment owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0:
            {
                owner.listener.onResult(owner.openerId);
                break;
            }

            default:
            {
                owner.listener.onResult(owner.openerId);
                break;
            }
        }
    }
}
