package app.http;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.activity.result.EnumNames;

import app.base.IssuingBaseActivity;
import app.base.TargetListener;

import com.google.firebase.iid.FirebaseInstanceId;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Authorization;
import fi.obroren.model.Purchase;
import fi.obroren.model.Transaction;
import fi.sbusiness.mobiili.release.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to make the server queries selected by the task type.
 * <p>
 * Any task type without its own case adds a reference to an authorization
 * or a transaction. Parameters:
 * - server URL
 * - request body, empty to send only the reference
 * - authorization id, empty to use the transaction id
 * - transaction id
 * - reference
 */
public final class ServerRequestTask extends RequestTask {

	public final int taskType;

	public ServerRequestTask(int taskType) {
		super();
		this.taskType = taskType;
	}

	public ServerRequestTask(ResponseCallback callback, String baseUrl,
							  String protocol, String accessToken, int taskType) {
		super(callback, baseUrl, protocol, accessToken);
		this.taskType = taskType;
	}
	
	/**
	 * @param application the global application instance
	 * @param callback    callback for return values
	 * @param messageId   ID of the message
	 *
	 * Get message.
	 */
	public ServerRequestTask(IssuingApplication application, ResponseCallback callback, String messageId) {
		// Type 13 with request code 15: deviceId carries the message id, and doInBackground sends
		// a GET to message/ followed by that id.
		super(application, callback, "");
		this.taskType = 13;
		this.requestCode = 15;
		this.path = "message/" + messageId;
		this.deviceId = messageId;
	}

	/**
	 * Task type 22 sends a new message, any other type gets the disposable funds of a card.
	 */
	public ServerRequestTask(IssuingApplication application, ResponseCallback callback, String content , String startMessageId, int taskType) {
		super(application, callback, taskType == 22 ? "" : content);
		this.taskType = taskType;
		switch(taskType) {
			case 22:
				this.requestCode = 32;
				this.path = "message";
				this.deviceId = content;
				this.sessionId = startMessageId;
				try {
					//Set the json body if no existing body was previously passed to the constructor
					if ("".equals(this.body)) {
						// The keys are filled crosswise: "Content" takes startMessageId and
						// "StartMessageId" takes content, so callers must pass the arguments in
						// that order.
						this.payload.put("Content", startMessageId);
						this.payload.put("StartMessageId", content);
					} else {
						this.payload = new JSONObject(this.body);
					}

				} catch (JSONException ex) {
					// When this result is preset with status 9, doInBackground returns it instead
					// of sending. Types 16, 18, 19, 22 to 25 and 28 check for it.
					this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
					this.result.status = 9;
				}
				break;
			default: {
				//Set the request code
				this.requestCode = 11;
				//Set the request path
				this.path = EnumNames.concat3("card/mobile/", startMessageId, "/disposablefunds");
				this.deviceId = startMessageId;
			}
		}
	}
	
	/**
	 * @param application the global application instance
	 * @param callback    callback for return values
	 * @param body        request body, empty to build it here
	 * @param paymentId   ID to reset the badge for
	 * 
	 * Resets the badge.
	 */
	public ServerRequestTask(IssuingApplication application, ResponseCallback callback, String body, int paymentId) {
		super(application, callback, body);
		this.taskType = 19;
		//Set the request code
		this.requestCode = 24;
		//Set the request path
		this.path = "badge/reset/" + String.valueOf(paymentId);

		this.deviceId = "";
		this.sessionId = String.valueOf(paymentId);
		try {
			//Set the json body if no existing body was previously passed to the constructor
			if ("".equals(this.body)) {
				// JSONObject.put with a null value removes the key, so "CardId" is left out of the
				// body rather than sent as null.
				this.payload.put("CardId", null);
			} else {
				this.payload = new JSONObject(this.body);
			}

		} catch (JSONException ex) {
			this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
			this.result.status = 9;
		}
	}

	public ServerRequestTask(IssuingApplication application, ResponseCallback callback, String body, int taskType, byte unused) {
		super(application, callback, body);
		this.taskType = taskType;
	}

	/**
	 * @param application The global application instance
	 * @param callback    Callback for return values
	 * @param taskType    27 to deregister the push token, any other type to list the messages
	 */
	public ServerRequestTask(IssuingApplication application, ResponseCallback callback,
							 int taskType) {
		super(application, callback, "");
		this.taskType = taskType;
		switch (taskType) {
			case 27:
				//Set the request code
				this.requestCode = 35;
				// The deregister request goes without the usual authorization and uses the token
				// copied under the application's lock. Its path is set in doInBackground.
				useAuth = false;

				synchronized (application) {
					this.accessToken = application.token;
				}
				break;
			default:
				//Set the request code
				this.requestCode = 33;
				//Set the request path
				this.path = "message/search";
				try {
					//Set the json body if no existing body was previously passed to the constructor
					if ("".equals(this.body)) {
						// "Start", "OrderBy" and "IsCompleted" are put as null and so are absent
						// from the body. The search asks for the first 50 start messages.
						this.payload.put("Start", null);
						this.payload.put("OrderBy", null);
						this.payload.put("Reverse", false);
						this.payload.put("Skip", 0);
						this.payload.put("Top", 50);
						this.payload.put("OnlyStartMessages", true);
						this.payload.put("IsCompleted", null);

					} else {
						this.payload = new JSONObject(this.body);
					}

				} catch (JSONException ex) {
					this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
					this.result.status = 9;
				}
		}
	}
	
	@Override
	public final ApiResult doInBackground(String... params) {
		ApiResult loginResponse;
		switch (this.taskType) {
			case 0:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 1:
				// Login with the username and the password
				super.applyApplicationSettings();
				//Set values
				this.deviceId = params[0];
				this.sessionId = params[1];
				try {
					this.payload.putOpt("username", params[0]);
					this.payload.putOpt("password", params[1]);
					this.payload.putOpt("granttype","password");
					this.payload.putOpt("IsMobile", true);
				} catch (JSONException ex) {
					loginResponse = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
					loginResponse.status = 9;
					return loginResponse;
				}
				loginResponse = sendRequest();
				return loginResponse;
			case 2:
				super.applyApplicationSettings();
				ApiResult result = this.sendGetRequest();

				// Look up the transaction when the first request did not succeed
				if (result.status != 1) {
					// If the failed reply parses as an authorization with a transaction id, the
					// GET is repeated on the path plus "/transaction" with request code 12 and
					// that id.
					try {
						Purchase purchase = Authorization.fromJson(result.message);
						// A null id throws on equals before the null check is reached and takes
						// the catch path.
						if (!purchase.getTransactionId().equals("")
								&& !purchase.getTransactionId().equals("null")
								&& purchase.getTransactionId() != null) {
							this.path += "/transaction";
							this.requestCode = 12;
							this.deviceId = purchase.getTransactionId();
							this.result = null;
							result = this.sendGetRequest();
						}
					} catch (Exception ex) {
						// Any parse failure still retries on the path plus "/transaction". On
						// success, the transaction id from the reply goes into deviceId.
						this.path += "/transaction";
						this.requestCode = 12;
						// A new result, so that the reply carries request code 12.
						this.result = null;
						result = this.sendGetRequest();

						try {
							if (result.status == 1) {
								this.deviceId = Transaction.fromJson(result.message).getTransactionId();
							}
						} catch (Exception ex2) {
							// If the reply cannot be read as a transaction, the task is cancelled,
							// but the result is still returned.
							this.cancel(true);
						}
					}
				}
				return result;

			case 3:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 4:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 5:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 6:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 7:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 8:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 9:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 10:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 11:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 12:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 13:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 14:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 15:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 16:
				super.applyApplicationSettings();
				// Types whose constructor can fail while building the payload return the preset
				// status 9 result instead of sending.
				return this.result == null ? sendGetRequest() : this.result;
			case 17:
				super.applyApplicationSettings();
				return sendGetRequest();
			case 18:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			case 19:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			case 20:
				super.applyApplicationSettings();
				return sendRequest();
			case 21:
				super.applyApplicationSettings();
				return sendRequest();
			case 22:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			case 23:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			case 24:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			case 25:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			case 26:
				super.applyApplicationSettings();
				return sendRequest();
			case 27:
				// Deregister the push token
				super.applyApplicationSettings();
				try {
					FirebaseInstanceId.getInstance().deleteInstanceId();
					final String token = FirebaseInstanceId.getInstance().getToken();

					// Mark the token as not sent to the server
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.application);
					settings.edit().putBoolean("sentTokenToServer", false).apply();

					this.payload.put("ServiceToken", token);
					this.payload.put("Platform", "");
					this.path = "pushnotification/deregister";
				} catch (Exception ex) {
					// Cancelled, so nothing is sent.
					cancel(true);
					return null;
				}
				return sendRequest();
			case 28:
				super.applyApplicationSettings();
				return this.result == null ? sendRequest() : this.result;
			default:
				//Get the server URL
				String serverUrl = params.length > 0 ? params[0] : "";
				//Get the request body
				this.body = params.length > 1 ? params[1] : "";
				//Get the authorization id, empty to use the transaction id
				String authId = params.length > 2 ? params[2] : "";
				String transId = params.length > 3 ? params[3] : "";
				String reference = params.length > 4 ? params[4] : "";

				// This result, with status 9, is returned when the body cannot be built. No
				// request is sent then.
				ApiResult refResult = new ApiResult(this.requestCode, this.deviceId, this.sessionId);

				//Create the path
				this.path = (authId.equals("")
					? EnumNames.concat3("transaction/", transId, "/reference")
					: EnumNames.concat3("authorization/", authId, "/reference"));
				//Add the reference if one isn't in the body already
				if (this.body.equals("")) {
					try {
						this.payload.put("Reference", reference);
					} catch (JSONException ex) {
						refResult.status = 9;
						return refResult;
					}
				} else {
					try {
						this.payload = new JSONObject(this.body);
					} catch (JSONException ex) {
						refResult.status = 9;
						return refResult;
					}
				}

				// Plain postJson is used unless protocol is exactly "https".
				refResult = "https".equals(this.protocol)
						? this.postJsonSecure(serverUrl)
						: postJson(serverUrl);
				
				try {
					JSONObject refResultJson = new JSONObject(refResult.message);
					// Retry against the transaction named in the error
					if (refResultJson.has("ErrorCode") && refResultJson.getInt("ErrorCode") == 5106) {
						// On error code 5106 the same body is posted once more to the transaction
						// named in "DatabaseObjectGuid". A reply that is not JSON skips this
						// retry.
						this.path = "transaction/" + refResultJson.getString("DatabaseObjectGuid") + "/reference";
						refResult = "https".equals(this.protocol)
								? this.postJsonSecure(serverUrl)
								: postJson(serverUrl);
					}
				} catch (Exception ex) {
				}
				
				//Check if purchase is billed or not
				if (refResult.status == 5) {
					// The toast is shown on the UI thread of the current activity.
					final IssuingBaseActivity activity = (IssuingBaseActivity) TargetListener.INSTANCE.target;
					activity.runOnUiThread(() -> activity.showToast(activity.getString(R.string.aa_purchase_already_billed)));
				}
				return refResult;
		}
		
	}
	
	@Override
	public void onPostExecute(ApiResult obj) {
		switch(this.taskType) {
			// Type 10 skips the base post-execute and goes straight to deliverResult, which
			// removes the task from the running tasks first.
			case 10:
				deliverResult(obj);
				break;
			default:
				super.onPostExecute(obj);
				break;
		}
	}

	@Override
	public void deliverResult(ApiResult result) {
		switch(this.taskType) {
			case 10:
				// Remove from the running tasks
				if (application.getPendingRequests().contains(this)
						) {
					application.getPendingRequests().remove(this);
				}
				super.deliverResult(result);
				break;
			default:
				super.deliverResult(result);
		}
	}


}
