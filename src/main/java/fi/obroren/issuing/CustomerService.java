/*
 * Shows a customer-service screen with three phone-call entries built from string resources, each
 * a title, text and call button. A trials_ran_out flag, read from saved state or else from the
 * launching intent, picks between a stripped header with the drawer locked closed and the normal
 * header. The flag is written back on save so it survives recreation. Cards are requested only
 * when the application has none cached, and pending request code 9 reloads them with the stored
 * body.
 */
package fi.obroren.issuing;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.base.IssuingBaseActivity;
import app.http.ApiResult;
import app.http.ResponseCallback;

import fi.obroren.IssuingApplication;
import fi.sbusiness.mobiili.release.R;

import app.ui.CallClickListener;

public class CustomerService extends IssuingBaseActivity implements ResponseCallback
{
	/**
	 * Set in onCreate and persisted by onSaveInstanceState under the key "trials_ran_out".
	 */
	public boolean trialsRanOut = false;

	@Override
	public final void handleResponse(ApiResult result)
	{
		super.handleResponse(result);
	}

	/**
	 * Appends one entry to the number list; the call added first has its divider hidden, so
	 * dividers only sit between entries. A null message hides the message line instead of showing
	 * empty text.
	 */
	public final void addServiceCall(String title, String message, String number)
	{
		ViewGroup numberlist = (LinearLayout)findViewById(R.id.customer_service_numberlist);
		LinearLayout listItem = (LinearLayout)getLayoutInflater().inflate(R.layout.service_call, null);
		LinearLayout divider = (LinearLayout)listItem.findViewById(R.id.divider);
		if (numberlist.getChildCount() == 0)
		{
			divider.setVisibility(View.GONE);
		}

		((TextView)listItem.findViewById(R.id.service_call_title)).setText(title);
		TextView tvMessage = (TextView)listItem.findViewById(R.id.service_call_message);
		if (message != null)
		{
			tvMessage.setText(message);
		}
		else
		{
			tvMessage.setVisibility(View.GONE);
		}
		((Button)listItem.findViewById(R.id.service_call_button)).setOnClickListener(new CallClickListener(this, number, 2));
		numberlist.addView(listItem);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.issuing_customer_service);

		if (savedInstanceState != null)
		{
			trialsRanOut = savedInstanceState.getBoolean("trials_ran_out");
		}
		else
		{
			// Only the extra's presence counts: an intent carrying trials_ran_out with the value
			// false still sets the flag.
			trialsRanOut = getIntent().hasExtra("trials_ran_out");
		}
		if (trialsRanOut)
		{
			// Both views are null-checked, so a layout without the header image or the drawer is
			// simply skipped.
			ImageView imageRight = (ImageView)findViewById(R.id.imageHeaderRight);
			if (imageRight != null)
			{
				imageRight.setImageBitmap(null);
			}
			DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
			if (drawer != null)
			{
				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}
		else
		{
			setupHeader(getResources().getString(R.string.aa_customer_service));
		}
		Resources res = getResources();
		String title = res.getString(R.string.aa_call_s_business_customer_service_title);
		String message = res.getString(R.string.aa_call_s_business_customer_service_text);
		String number = res.getString(R.string.aa_phone_s_business_customer_service);
		addServiceCall(title, message, number);
		title = res.getString(R.string.aa_call_closing_service_title);
		message = res.getString(R.string.aa_call_closing_service_text);
		number = res.getString(R.string.aa_phone_s_business_card_closing);
		addServiceCall(title, message, number);
		title = res.getString(R.string.aa_call_s_card_title);
		message = res.getString(R.string.aa_call_s_card_text);
		number = res.getString(R.string.aa_phone_s_card_customer_service);
		addServiceCall(title, message, number);
		IssuingApplication application = (IssuingApplication)getApplication();
		// Unlike the card list screen, an empty but non-null cache does not trigger a load here.
		if (application.getCards() == null)
		{
			loadCards("");
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putBoolean("trials_ran_out", trialsRanOut);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId)
	{
		switch (requestCode)
		{
			// Request code 9 reloads cards with the stored request body. Every other code goes
			// to the base class.
			case 9:
				loadCards(body);
				break;
			default:
				super.executePendingRequest(requestCode, body, deviceId, sessionId);
				break;
		}
	}

	@Override
	public final void onDestroy()
	{
		ImageView background = (ImageView)findViewById(R.id.customer_service_background);
		background.setImageResource(R.color.aa_app_background);

		super.onDestroy();
	}
}
