/*
 * Cancels the dialog it belongs to when its button is pressed; AlertDialogFragment uses it for the
 * negative button.
 */
package app.base;

import android.content.DialogInterface;

public final class DialogCancelListener
        implements
            android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
