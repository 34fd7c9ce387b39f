/*
 * Removes dialogView from container on click, closing an overlay added to a RelativeLayout. Every
 * kind takes the same path, so kind has no effect.
 */
package app.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class RemoveDialogClickListener implements android.view.View.OnClickListener
{
	public final int kind;
	public final RelativeLayout container;
	public final LinearLayout dialogView;

	public RemoveDialogClickListener(RelativeLayout container, LinearLayout dialogView, int kind)
	{
		super();
		this.kind = kind;
		this.container = container;
		this.dialogView = dialogView;
	}

	@Override
	public final void onClick(View view_)
	{
		switch (kind)
		{
		case 0:
			container.removeView(dialogView);
			break;
		default:
			container.removeView(dialogView);
			break;
		}
	}
}
