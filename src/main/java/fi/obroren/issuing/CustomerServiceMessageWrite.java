/*
 * Opens the message-writing layout under the customer-service header and forwards every pending
 * request to the base class, since its switch has only a default branch.
 */
package fi.obroren.issuing;

import android.os.Bundle;

import app.base.IssuingBaseActivity;

import fi.sbusiness.mobiili.release.R;

public class CustomerServiceMessageWrite extends IssuingBaseActivity
{
	@Override
	public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId)
	{
		switch (requestCode)
		{
			default:
				super.executePendingRequest(requestCode, body, deviceId, sessionId);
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
