/*
 * Handles the buttons of the customer service message screen, chosen by kind. Kind 0 leaves edit
 * mode and scrolls the messages to the bottom, or cancels the screen when not editing. Kind 1
 * enters edit mode, and kind 2 sends the typed message. Any other kind leaves edit mode and
 * scrolls down like kind 0. State shared with CustomerServiceMessages is its editing flag,
 * resultIntent and latestMessageId.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.http.ServerRequestTask;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerServiceMessages;
import fi.sbusiness.mobiili.release.R;

public final class CustomerMessageClickListener implements android.view.View.OnClickListener
{
	public final int kind;
	public final CustomerServiceMessages messages;

	public CustomerMessageClickListener(CustomerServiceMessages messages_, int kind)
	{
		super();
		this.kind = kind;
		messages = messages_;
	}

	@Override
	public final void onClick(View clickedView)
	{
		switch (kind)
		{
		case 0:
			if (messages.editing)
			{
				messages.setEditMode(false);
				View scroller = messages.findViewById(R.id.message_scroll);
				// Posting defers the scroll until after this click returns, so it works on the
				// views as changed by setEditMode.
				scroller.post(new DeferredActionRunnable(0,scroller));
			}
			else
			{
				messages.setResult(Activity.RESULT_CANCELED, messages.resultIntent);
				messages.finish();
			}
			break;
		case 1:
			messages.setEditMode(true);
			break;
		case 2:
			{
				String message = ((TextView) messages.findViewById(R.id.message)).getText()
						.toString();
				messages.hideSoftKeyboard(messages.findViewById(R.id.message));
				// Only an exactly empty string is rejected; whitespace-only text is still sent. An
				// alert tagged CustomerMessageSendEmpty shows instead.
				if ("".equals(message))
				{
					Bundle errorBundle = new Bundle();
					errorBundle.putString("OpenerId", "CustomerMessageSendEmpty");
					errorBundle.putString("Title", messages.getResources().getString(
							R.string.aa_error_title));
					errorBundle.putString("Text", messages.getResources().getString(
							R.string.aa_customer_message_empty_error));
					AlertDialogFragment newFragment = new AlertDialogFragment();
					newFragment.setArguments(errorBundle);
					newFragment.show(messages.getFragmentManager(), "CustomerMessageSendEmpty");
				}
				else
				{
					messages.showSpinner();
					// The spinner is shown before the background request of type 22 starts, which
					// carries latestMessageId and the typed text.
					new ServerRequestTask((IssuingApplication) messages.getApplication(),
							messages,messages.latestMessageId, message, 22).execute();
				}
			}
			break;
		default:
			messages.setEditMode(false);
			View scroller = messages.findViewById(R.id.message_scroll);
			scroller.post(new DeferredActionRunnable(0,scroller));
			break;
		}
	}
}
