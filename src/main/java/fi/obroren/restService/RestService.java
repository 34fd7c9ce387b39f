/*
 * Handles one request per intent on the IntentService worker thread, running the request task
 * synchronously rather than as an asynchronous task. The REQUEST extra picks the call, and the
 * base URL, protocol, token and coupon id come from extras. Each result is put in a Bundle and
 * sent to the caller's ResultReceiver.
 */
package fi.obroren.restService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.http.ApiResult;
import app.http.ModeRequestTask;
import app.http.ServerRequestTask;

/**
 * Runs the login and coupon requests that the screens start with IssuingBaseActivity.startServiceWithExtras
 * and sends the ApiResult back through the "IssuingResultReceiver" extra under "ASYNCTASK_RESPONSE", with
 * result code 1. REQUEST 1000 logs in (request code 2), 1001 gets the coupon COUPON_ID (5) and 1002 marks it
 * used (28).
 */
public class RestService extends IntentService {

	public RestService() {
		super(RestService.class.getName());
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("IssuingResultReceiver");
		String baseUrl = intent.getStringExtra("BASE_URL");
		String protocol = intent.getStringExtra("PROTOCOL");
		String token = intent.getStringExtra("TOKEN");
		String couponId = intent.getStringExtra("COUPON_ID");
		ApiResult result;

		// An unknown or missing REQUEST returns without sending anything, so the caller gets no
		// reply.
		switch (intent.getIntExtra("REQUEST", 0)) {
			case 1000: {
				ServerRequestTask login = new ServerRequestTask(null, baseUrl, protocol, token, 1);
				login.requestCode = 2;
				login.path = "identity/token";
				// The user name and password go to the task as arguments rather than as fields.
				result = login.doInBackground(intent.getStringExtra("USER_NAME"), intent.getStringExtra("PASSWORD"));
				break;
			}
			case 1001: {
				ServerRequestTask get = new ServerRequestTask(null, baseUrl, protocol, token, 0);
				get.requestCode = 5;
				// The coupon id is put in the task's deviceId field and also in the path.
				get.deviceId = couponId;
				get.path = "coupon/mobile/" + couponId;
				result = get.doInBackground();
				break;
			}
			case 1002: {
				ModeRequestTask use = new ModeRequestTask(null, baseUrl, protocol, token);
				use.requestCode = 28;
				use.deviceId = couponId;
				use.path = "coupon/mobile/" + couponId + "/use";
				result = use.doInBackground();
				break;
			}
			default:
				return;
		}

		Bundle bundle = new Bundle();
		// putSerializable requires ApiResult to be Serializable.
		bundle.putSerializable("ASYNCTASK_RESPONSE", result);
		receiver.send(1, bundle);
	}
}
