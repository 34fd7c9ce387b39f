/*
 * Removes view from its parent on click, whatever the kind. The parent must be a FrameLayout at
 * click time; with no parent, the removeView call fails on null.
 */
package app.base;

import android.view.View;
import android.widget.FrameLayout;

public final class RemoveViewClickListener implements View.OnClickListener
{
	public final int kind;
	public final View view;

	public RemoveViewClickListener(View view_, int kind)
	{
		super();
		this.kind = kind;
		view = view_;
	}

	@Override
	public final void onClick(View clickedView)
	{
		switch (kind)
		{
		case 0:
			((FrameLayout) view.getParent()).removeView(view);
			break;
		default:
			((FrameLayout) view.getParent()).removeView(view);
			break;
		}
	}
}
