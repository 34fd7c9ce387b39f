/*
 * Key listener that acts on key-down only. Kind 0 starts a map search on Enter, and any other kind
 * clears the PIN fields on Delete.
 */
package app.base;

import android.view.KeyEvent;
import android.view.View;

import fi.obroren.issuing.IssuingMapActivity;
import fi.obroren.issuing.PromptPin;

public final class EnterKeyListener implements View.OnKeyListener
{
	public final int kind;
	public final IssuingBaseActivity host;

	public EnterKeyListener(IssuingBaseActivity host_, int kind)
	{
		super();
		this.kind = kind;
		host = host_;
	}

	@Override
	public final boolean onKey(View v, int keyCode_, KeyEvent event_)
	{
		final int action = event_.getAction();
		switch (kind)
		{
		case 0:
			if (action == KeyEvent.ACTION_DOWN && keyCode_ == KeyEvent.KEYCODE_ENTER)
				((IssuingMapActivity) host).performSearch();
			break;
		default:
			if (action == KeyEvent.ACTION_DOWN && keyCode_ == KeyEvent.KEYCODE_DEL)
				((PromptPin) host).clearPinFields();
			break;
		}
		// Returning false never consumes the key, so the view still handles it as usual, such as
		// inserting or deleting text.
		return false;
	}
}
