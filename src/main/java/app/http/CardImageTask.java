package app.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.model.Card;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.util.PreferenceStore;

/**
 * Task to load images.
 * -Card icon (task type 0)
 * -Front page image (other task types)
 */
public final class CardImageTask extends RequestTask {
	public final int taskType;
	public Object target;

	/**
	 * @param application the global application instance
	 * @param callback    callback for return values
	 * @param body        request body
	 * @param taskType    type of the task
	 */
	public CardImageTask(IssuingApplication application, ResponseCallback callback, final String body, int taskType) {
		super(application, callback, body);
		this.taskType = taskType;
	}

	/**
	 * Type 0 sets the downloaded icon on the Card in target and returns this.result. Other types
	 * fetch an image URL first and send the bitmap to the HomeIssuing activity in target.
	 */
	@Override
	public final ApiResult doInBackground(String... params) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;

		switch (taskType) {
			case 0:
				// Apply application settings
				super.applyApplicationSettings();

				// Type 0 sends no request of its own, so a result is created here when none was
				// preset. A failed download still returns it unchanged.
				if (this.result == null) {
					this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
				}

				// Download image here
				try {
					//Create a new HttpURLConnection

					//Setup connection
					URL url = new URL(application.getServerUrl() + PreferenceStore.encodePath(path));
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.connect();

					//Get connection
					InputStream i = con.getInputStream();

					//Decode stream
					bitmap = BitmapFactory.decodeStream(i);
					con.disconnect();
					((Card) target).cardIcon = bitmap;
				} catch (Exception ex) {
					if (con != null) {
						con.disconnect();
					}
				}
				return this.result;
			default:
				// Apply application settings
				super.applyApplicationSettings();

				// Get ImageUrl here
				ApiResult response = sendGetRequest();

				// Download image here
				if (response.status == 1) {
					try {
						// The first reply must be a JSON object with "FrontPageImageUrl". If it is
						// missing, or any later step throws, the status becomes 9 and no bitmap is
						// dispatched.
						JSONObject json = new JSONObject(response.message);
						String cardImageUrl = json.getString("FrontPageImageUrl");

						//Create a new HttpURLConnection

						//Setup connection
						URL url = new URL(application.getServerUrl() + PreferenceStore.encodePath(cardImageUrl));
						con = (HttpURLConnection) url.openConnection();
						con.setDoInput(true);
						con.connect();

						//Get connection
						InputStream i = con.getInputStream();

						//Decode stream
						bitmap = BitmapFactory.decodeStream(i);
						con.disconnect();
						// Here target must be a HomeIssuing. Any other object makes the cast
						// throw, and status 9 is returned.
						Activity act = (HomeIssuing) target;
						act.runOnUiThread(new DispatchRunnable(act,
								bitmap, 17, false));
					} catch (Exception ex) {
						response.status = 9;
						if (con != null) {
							con.disconnect();
						}
					}

				}
				return response;
		}
	}

	@Override
	public void onPostExecute(ApiResult object) {
		switch (taskType) {
			// Type 0 skips the base post-execute and goes straight to deliverResult, which removes
			// the task from the running tasks first.
			case 0:
				deliverResult(object);
				break;
			default:
				super.onPostExecute(object);
		}
	}

	@Override
	public void deliverResult(ApiResult result) {
		switch (taskType) {
			case 0:
				// Remove from the running tasks
				if (application.getPendingRequests().contains(this)) {
					application.getPendingRequests().remove(this);
				}
				super.deliverResult(result);
				break;
			default:
				super.deliverResult(result);
		}
	}
}
