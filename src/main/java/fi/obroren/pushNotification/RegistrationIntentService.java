/*
 * Uploads the device's Firebase token to the server's "pushnotification" path on the IntentService
 * worker thread. It then records in the default shared preferences whether the upload was started,
 * and broadcasts "registrationComplete" locally. The server's answer comes back through
 * handleResponse, which takes no further action.
 */
package fi.obroren.pushNotification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import fi.obroren.IssuingApplication;

import app.http.ApiResult;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements ResponseCallback {

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	/**
	 * Sends the FCM registration token to the server.
	 *
	 * @param token The new token.
	 */
	public final void sendRegistrationToServer(String token) {

		IssuingApplication app = (IssuingApplication) getApplication();
		ServerRequestTask task = new ServerRequestTask(app, this, "",
				28, (byte) 0);

		// handleResponse matches on this request code.
		task.requestCode = 30;
		task.path = "pushnotification";
		task.deviceId = token;

		try {
			// An empty body means the JSON payload is built from the token; otherwise the body is
			// parsed as the payload.
			if (task.body.equals("")) {
				task.payload.put("Platform", "fcmv1");
				task.payload.put("ServiceToken", token);
			} else {
				task.payload = new JSONObject(task.body);
			}
		} catch (JSONException ex) {
			// On a JSON error the result is preset with status 9, and the task still executes.
			task.result = new ApiResult(task.requestCode, task.deviceId, task.sessionId);
			task.result.status = 9;
		}
		task.execute();
	}


	@Override
	public final void handleResponse(ApiResult result) {

		if (result.status == 1) {
			if (result.requestCode == 30) {
				// nothing further to do for the push registration result
			}
		}
	}

	@Override
	public final void onHandleIntent(Intent intent) {

		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);

		try {
			sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());

			// Set once sendRegistrationToServer returns without throwing. handleResponse never
			// updates it.
			sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
		} catch (Exception e) {
			// Any exception, including one from fetching the token, records the upload as not
			// sent.
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}

		// Broadcast in both outcomes, so listeners cannot tell success from failure by this intent
		// alone.
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
	}
}
