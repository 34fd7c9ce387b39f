/*
 * Shows the customer-service message thread as chat bubbles and lets the user switch into an edit
 * mode to write a new message. onCreate starts request 23 and hides the new-message button. A
 * result with request code ordinal 32 carries a list whose first entry's Id becomes
 * latestMessageId, and loadMessages then fetches that thread. Ordinal 14 redraws the thread, and
 * ordinal 31 leaves edit mode and fetches again, using the list request when no thread id is
 * known. Any failed result also posts a delayed dispatch back to this activity.
 */
package fi.obroren.issuing;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.base.CustomerMessageClickListener;
import app.base.DeferredActionRunnable;
import app.base.IssuingBaseActivity;
import app.http.ApiResult;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;
import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.model.CustomerMessage;
import fi.sbusiness.mobiili.release.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomerServiceMessages extends IssuingBaseActivity implements ResponseCallback
{
	/**
	 * Both formatters use the default locale and no zero padding on day, month or hour;
	 * addMessageBubble joins them with timeSeparator.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
	public final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
	public boolean editing = false;
	public String timeSeparator;
	/**
	 * Null until a list result with at least one message arrives; its value decides how ordinal 31
	 * reloads.
	 */
	public String latestMessageId;

	public static final int NO_STATE = 0;

	@Override
	public final void onResult(String tag)
	{
		if (tag.equals("CustomerMessageSendEmpty"))
		{
			showSoftKeyboard();
		}
	}

	@Override
	public final void handleResponse(ApiResult result)
	{
		int code = EnumCodes.ordinal(result.status);
		if (code != 0)
		{
			// The dispatch runs two seconds later on the main layout's view, alongside the base
			// class's immediate handling.
			findViewById(R.id.customer_service_messages_main).postDelayed(new DispatchRunnable(this, result, 18, false), 2000);
			super.handleResponse(result);
			return;
		}

		int iRequestCode = EnumCodes.ordinal(result.requestCode);

		switch (iRequestCode)
		{

			case 14:
				CustomerMessage message = CustomerMessage.fromJson(result.message);
				LinearLayout messageContainer = (LinearLayout)findViewById(R.id.message_container);
				// Clearing first makes repeated thread responses replace the bubbles instead of
				// appending to them.
				messageContainer.removeAllViews();
				addMessageBubble(messageContainer, message);
				// The top-level message goes first, then its Messages from the last array index
				// down, so with three replies the order is root, [2], [1], [0].
				for (int i = message.Messages.length - 1; i >= 0; i--)
				{
					addMessageBubble(messageContainer, message.Messages[i]);
				}

				final ScrollView scroll = (ScrollView)findViewById(R.id.message_scroll);
				scroll.post(new DeferredActionRunnable(0, scroll));
				hideSpinner();
				findViewById(R.id.new_message).setVisibility(View.VISIBLE);

				break;

			case 31:
				setEditMode(false);
				((LinearLayout)findViewById(R.id.message_container)).removeAllViews();
				if (latestMessageId == null)
				{
					IssuingApplication application = (IssuingApplication)getApplication();
					new ServerRequestTask(application, this, 23).execute();
				}
				else
				{
					loadMessages();
				}
				hideSpinner();
				break;

			case 32:
				CustomerMessage[] messages = CustomerMessage.fromJsonList(result.message);
				// An empty list means there is no thread to load, so the new-message button is
				// shown at once.
				if (messages.length == 0)
				{
					hideSpinner();
					findViewById(R.id.new_message).setVisibility(View.VISIBLE);
				}
				else
				{
					latestMessageId = messages[0].Id;
					loadMessages();
				}
				hideSpinner();
				break;

			default:

				super.handleResponse(result);
				break;
		}

	}

	public final void addMessageBubble(LinearLayout messageContainer, CustomerMessage message)
	{
		LayoutInflater inflater = getLayoutInflater();
		Resources res = getResources();

		String title = "";
		RelativeLayout bubble;
		// Type 2 uses the question bubble with no title; every other type uses the answer bubble
		// prefixed by the customer-service title and a space.
		if (message.MessageTypeId == 2)
		{
			bubble = (RelativeLayout)inflater.inflate(R.layout.customer_message_question_bubble, null);
		}
		else
		{
			bubble = (RelativeLayout)inflater.inflate(R.layout.customer_message_answer_bubble, null);
			title = res.getString(R.string.aa_customer_service_title) + " ";
		}
		messageContainer.addView(bubble);

		SpannableString text = new SpannableString(title + message.Content);
		// Both spans cover only the title; for type 2 the title is empty, so they span zero
		// characters and the content stays plain.
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.aa_app_purple)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)bubble.findViewById(R.id.message_text)).setText(text);
		((TextView)bubble.findViewById(R.id.message_time)).setText(dateFormat.format(message.CreatedDateTime) + timeSeparator
				+ timeFormat.format(message.CreatedDateTime));

	}

	public final void loadMessages()
	{
		IssuingApplication application = (IssuingApplication)getApplication();
		new ServerRequestTask(application, this, latestMessageId).execute();
	}

	/**
	 * Entering edit mode hides the thread and button and inflates edit_message into
	 * scroll_container, wiring send and cancel listeners (2 and 3); leaving removes that view
	 * again and restores the hidden ones.
	 */
	public final void setEditMode(boolean editMode)
	{
		editing = editMode;
		if (editing == true)
		{
			findViewById(R.id.message_container).setVisibility(View.GONE);
			findViewById(R.id.new_message).setVisibility(View.GONE);
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout container = (LinearLayout)findViewById(R.id.scroll_container);
			inflater.inflate(R.layout.edit_message, container);
			((LinearLayout)container.findViewById(R.id.send_button)).setOnClickListener(new CustomerMessageClickListener(this, 2));
			((LinearLayout)container.findViewById(R.id.cancel_button)).setOnClickListener(new CustomerMessageClickListener(this, 3));
			showSoftKeyboard();
			container.findViewById(R.id.message).requestFocus();
		}
		else
		{
			// The keyboard is hidden against the message field before the edit view holding it is
			// removed.
			hideSoftKeyboard(findViewById(R.id.message));
			findViewById(R.id.message_container).setVisibility(View.VISIBLE);
			findViewById(R.id.new_message).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.scroll_container)).removeView(findViewById(R.id.edit_message));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customer_service_messages);
		showSpinner();
		// Built before any request starts, so every bubble's time line reads as date, the
		// localized at-time word, then time.
		timeSeparator = " " + getResources().getString(R.string.aa_at_time) + " ";
		setupHeader(getResources().getString(R.string.aa_customer_service));
		ImageView leftArrow = (ImageView)findViewById(R.id.imageHeaderLeft);
		leftArrow.setBackgroundResource(R.drawable.left_arrow);
		// Listener value 0 is for the header's left arrow and 1 for the new-message button; send
		// and cancel use 2 and 3 in setEditMode.
		leftArrow.setOnClickListener(new CustomerMessageClickListener(this, 0));
		LinearLayout newMessage = (LinearLayout)findViewById(R.id.new_message);
		newMessage.setOnClickListener(new CustomerMessageClickListener(this, 1));
		findViewById(R.id.new_message).setVisibility(View.GONE);
		showSpinner();
		IssuingApplication application = (IssuingApplication)getApplication();
		new ServerRequestTask(application, this, 23).execute();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back in edit mode only closes the editor and scrolls; outside edit mode the base class
		// handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && editing)
		{
			setEditMode(false);
			final ScrollView scroll = (ScrollView)findViewById(R.id.message_scroll);
			scroll.post(new DeferredActionRunnable(0, scroll));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId)
	{
		// When another activity is on top, restartPending is set and the base class takes the
		// request instead of this screen.
		if (!isTopActivity())
		{
			restartPending = true;
			super.executePendingRequest(requestCode, body, deviceId, sessionId);
			return;
		}
		switch (requestCode)
		{
			// 33 refetches the list, 32 starts request 22 with both parameters, and 15 loads the
			// thread for deviceId.
			case 33:
				new ServerRequestTask(application, this, 23).execute();
				break;

			case 32:
				new ServerRequestTask(application, this, deviceId, sessionId, 22).execute();
				break;

			case 15:
				new ServerRequestTask(application, this, deviceId).execute();
				break;

			default:

				super.executePendingRequest(requestCode, body, deviceId, sessionId);
				break;
		}

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onPause()
	{
		hideSoftKeyboard(findViewById(R.id.new_message));
		super.onPause();
	}
}
