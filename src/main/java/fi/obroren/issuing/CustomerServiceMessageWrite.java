package fi.obroren.issuing;

import android.os.Bundle;

import app.base.IssuingBaseActivity;

import fi.sbusiness.mobiili.release.R;

/**
 * Message writing screen. It adds no request codes of its own and forwards every pending request
 * to the base class.
 */
public class CustomerServiceMessageWrite extends IssuingBaseActivity
{
	@Override
	public final void executePendingRequest(int requestCode, String accessToken, String param1, String param2)
	{
		switch (requestCode)
		{
			default:
				super.executePendingRequest(requestCode, accessToken, param1, param2);
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customer_service_message_write);

		setupHeader(getResources().getString(R.string.aa_customer_service));
	}
}
