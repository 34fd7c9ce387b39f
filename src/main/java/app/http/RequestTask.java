/*
 * Background HTTP task that builds a URL from baseUrl plus path, sends either a JSON POST (plain
 * or HTTPS, chosen by protocol) or a GET, and hands an ApiResult to the listener. Every step reads
 * and mutates one shared result object, created lazily by whichever method runs first. After the
 * send, handleResponseCode turns the HTTP status into result.status, and readResponse uses that
 * status to decide whether the body becomes the message. A subclass's doInBackground is expected
 * to call applyApplicationSettings first and then sendRequest. onPostExecute passes the result to
 * the listener on the UI thread.
 */
package app.http;

import android.os.AsyncTask;
import android.util.Log;

import fi.obroren.IssuingApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import app.util.PreferenceStore;
import app.base.IssuingBaseActivity;
import app.base.TargetListener;

public abstract class RequestTask extends AsyncTask<String, Void, ApiResult> {

	/**
	 * Copied into every ApiResult created here; it stays 0 unless a subclass sets it.
	 */
	public int requestCode = 0;

	public IssuingApplication application = null;

	public ResponseCallback listener = null;
	/**
	 * Shared by all send and parse methods; once set, later calls update the same object instead
	 * of creating a new one.
	 */
	public ApiResult result = null;
	/**
	 * Echoed into result.requestBody only by sendGetRequest; the POST paths echo the serialized
	 * payload instead.
	 */
	public String body = "";

	/**
	 * The named constructors append the runtime class name, e.g. "IssuingAsyncTask
	 * ModeRequestTask"; the no-arg constructor keeps the bare prefix.
	 */
	public String logTag = "IssuingAsyncTask ";
	public String baseUrl = "";
	public String protocol = "";
	public String accessToken = "";
	/**
	 * Set by sendGetRequest and postJson; postJsonSecure builds its URL in a local variable and
	 * leaves this field unchanged.
	 */
	public URL url = null;
	/**
	 * Serialized with toString() as the POST body; its length in bytes fixes the streaming length.
	 */
	public JSONObject payload = new JSONObject();

	/**
	 * Response header read into result.version, but only after a POST completes without an
	 * exception.
	 */
	public final String versionHeader = "X-ANDROID-APP-Version";
	/**
	 * Both timeouts are in milliseconds, so connecting and each read may take up to 20 seconds.
	 */
	public final int readTimeout = 20000;
	public final int connectTimeout = 20000;
	public String path = "";
	public String deviceId = "";
	public String sessionId = "";

	/**
	 * When false, no Authorization header is sent, even if a token is present.
	 */
	public boolean useAuth = true;

	public RequestTask() {
		super();
	}

	/**
	 * application stays null here, so applyApplicationSettings leaves the given URL, protocol and
	 * token untouched.
	 */
	public RequestTask(ResponseCallback listener, String baseUrl, String protocol, String accessToken) {
		super();
		this.application = null;
		this.listener = listener;
		this.body = "";
		this.baseUrl = baseUrl;
		this.protocol = protocol;
		this.accessToken = accessToken;
		logTag += this.getClass().getSimpleName();
	}

	public RequestTask(IssuingApplication application, ResponseCallback listener, String body_) {
		super();
		this.application = application;
		this.listener = listener;
		this.body = body_;
		logTag += this.getClass().getSimpleName();
	}

	/**
	 * Overrides baseUrl, protocol and accessToken only with non-null, non-empty values from the
	 * application, so blanks there keep the current settings. It must run before sendRequest,
	 * because protocol picks the HTTPS or plain path. It always returns null.
	 */
	public ApiResult applyApplicationSettings() {
		if (application != null) {
			String url = application.getIssuingUrl();
			if (url != null && !url.equals("")) {
				this.baseUrl = url;
			}
			String protocol = application.getProtocol();
			if (protocol != null) {
				if (!protocol.equals("")) {
					this.protocol = protocol;
				}
			}
			String token;
			// The token is read under the application's lock so that it is not read while another
			// thread holding that lock updates it.
			synchronized (application) {
				token = application.token;
			}
			if (token != null) {
				if (!token.equals("")) {
					this.accessToken = token;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Performs a GET against baseUrl plus path, using HTTPS only when protocol is exactly "https".
	 * The response is handled by the same status mapping and body reading as the POST paths.
	 */
	public final ApiResult sendGetRequest() {
		if ("https".equals(this.protocol)) {
			HttpsURLConnection urlConnection = null;
			String token = this.accessToken;
			int code = this.requestCode;
			int connectMs = this.connectTimeout;
			int readMs = this.readTimeout;
			if (this.result == null) {
				this.result = new ApiResult(code, this.deviceId, this.sessionId);
			}
			this.result.requestBody = this.body;
			try {
				this.url = new URL(this.baseUrl + this.path);
			}
			catch (MalformedURLException ex) {
				this.result.status = 9;
				return this.result;
			}

			try {
				urlConnection = (HttpsURLConnection) this.url.openConnection();
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				// Null key and trust managers make the context use the platform defaults.
				sslcontext.init(null, null, new SecureRandom());
				urlConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
				urlConnection.setReadTimeout(readMs);
				urlConnection.setConnectTimeout(connectMs);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if(this.useAuth) {
					// An empty token sends no Authorization header at all, rather than "Bearer "
					// with nothing after it.
					if(!token.equals("")) {
						urlConnection.setRequestProperty("Authorization", "Bearer " + token);
					}
				}
				urlConnection.connect();
				code = urlConnection.getResponseCode();
				this.handleResponseCode(code);
				// For codes of 400 and above the body is on the error stream, which can be null;
				// readResponse accepts a null stream.
				InputStream inputStream = code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
				this.readResponse(this.result.status, inputStream);
				return this.result;

			}
			catch (NoSuchAlgorithmException noSuchAlgorithmException) {
				this.result.status = 7;
				return this.result;
			}
			catch (KeyManagementException keyManagementException) {
				this.result.status = 9;
				this.result.message = keyManagementException.toString();
				return this.result;
			}
			catch (SocketTimeoutException e) {
				this.result.status = 6;
				this.result.message = e.toString();
			}
			catch (IOException e) {
				this.result.status = 9;
				this.result.message = e.toString();
			}
			finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return this.result;
		}
		else {
			String token = this.accessToken;
			int code = this.requestCode;
			int connectMs = this.connectTimeout;
			int readMs = this.readTimeout;
			if (this.result == null) {
				this.result = new ApiResult(code, this.deviceId, this.sessionId);
			}
			this.result.requestBody = this.body;
			try {
				this.url = new URL(this.baseUrl + this.path);
			}
			catch (MalformedURLException ex) {
				this.result.status = 9;
				return this.result;
			}

			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) this.url.openConnection();
				urlConnection.setReadTimeout(readMs);
				urlConnection.setConnectTimeout(connectMs);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if(this.useAuth) {
					if(!token.equals("")) {
						urlConnection.setRequestProperty("Authorization", "Bearer " + token);
					}
				}
				urlConnection.connect();
				code = urlConnection.getResponseCode();
				this.handleResponseCode(code);
				InputStream inputStream = code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
				this.readResponse(this.result.status, inputStream);
			} catch (SocketTimeoutException e) {
				result.status = 6;
				result.message = e.toString();
			} catch (IOException e) {
				Log.e(logTag, e.toString());
				result.status = 9;
				result.message = e.toString();
			} finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return this.result;
	}

	/**
	 * Subclasses can override this to change how the result is delivered; the default forwards it
	 * to the listener unchanged.
	 */
	public void deliverResult(ApiResult result) {
		this.listener.handleResponse(result);
	}

	// Maps the HTTP status to the result status; on 401 the current activity is asked to re-authenticate.
	public final void handleResponseCode(int code) {
		if (this.result == null) {
			this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
		}

		this.result.httpCode = code;

		switch (code) {
			case HttpURLConnection.HTTP_OK: {
				this.result.status = 1;
				return;
			}
			case HttpURLConnection.HTTP_CONFLICT: {
				this.result.status = 4;
				return;
			}
			case HttpURLConnection.HTTP_INTERNAL_ERROR: {
				this.result.status = 5;
				return;
			}
			case HttpURLConnection.HTTP_UNAUTHORIZED: {
				this.result.status = 3;
				// Any failure here, including a target that is not an IssuingBaseActivity, is
				// swallowed, so a 401 always ends with status 3. A new token is requested only
				// when a stored user account exists.
				IssuingBaseActivity activity = (IssuingBaseActivity) TargetListener.INSTANCE.target;
				try {
					String account = PreferenceStore.getString(this.application, "user_account");
					if(account != null && !account.equals("") && (activity != null)) {
						activity.requestToken(activity);
					}
				}
				catch(Exception ex) {
				}
				return;
			}
			case HttpURLConnection.HTTP_BAD_REQUEST: {
				this.result.status = 2;
				return;
			}
			default: {
				this.result.status = 9;
				return;
			}
		}
	}

	/**
	 * Plain HTTP JSON POST. A bad URL gives status 8, a timeout status 6, other IO errors status 7
	 * and any other exception status 9.
	 */
	public final ApiResult postJson(String accessToken) {
		if (this.result == null) {
			this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
		}
		String json = this.payload.toString();
		this.result.requestBody = json;
		try {
			this.url = new URL(this.baseUrl + this.path);
		}
		catch (MalformedURLException ex) {
			this.result.status = 8;
			return this.result;
		}

		InputStream inputStream;
		HttpURLConnection urlConnection = null;
		int code;
		try {
			urlConnection = (HttpURLConnection) this.url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");
			urlConnection.setRequestMethod("POST");
			urlConnection.setReadTimeout(this.readTimeout);
			urlConnection.setConnectTimeout(this.connectTimeout);
			if(this.useAuth) {
				if(!accessToken.equals("")) {
					urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
				}
			}
			// The declared length must equal the bytes actually written, or the stream rejects the
			// body.
			urlConnection.setFixedLengthStreamingMode(json.getBytes().length);
			urlConnection.connect();
			OutputStream outputStream = urlConnection.getOutputStream();
			OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			BufferedWriter writer = new BufferedWriter(streamWriter);
			writer.write(json);
			// Closing the writer flushes the buffered JSON before the response code is requested.
			writer.close();
			outputStream.close();
			code = urlConnection.getResponseCode();
			this.handleResponseCode(code);
			inputStream = code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
			this.readResponse(this.result.status, inputStream);
		}
		catch (UnsupportedEncodingException ex) {
			return this.result;
		}
		catch (SocketTimeoutException ex) {
			this.result.status = 6;
			this.result.message = ex.toString();
			return this.result;
		}
		catch (FileNotFoundException ex) {
			this.result.message = "no input";
			return this.result;
		}
		catch (IOException ex) {
			this.result.status = 7;
			this.result.message = ex.toString();
			return this.result;
		}
		catch (Exception ex) {
			this.result.status = 9;
			this.result.message = ex.toString();
			return this.result;
		}
		try {
			// If the header is missing, getHeaderField returns null, which replaces the empty
			// default version.
			this.result.version = urlConnection.getHeaderField(this.versionHeader);
		}
		catch (Exception ex) {
		}

		return this.result;
	}

	/**
	 * Picks HTTPS only for the exact lowercase string "https"; any other value, including "HTTPS",
	 * posts over plain HTTP.
	 */
	public final ApiResult sendRequest() {
		if ("https".equals(this.protocol)) {
			return this.postJsonSecure(this.accessToken);
		}
		else {
			return this.postJson(this.accessToken);
		}
	}

	/**
	 * HTTPS version of postJson that checks each setup step on its own, so each failure returns
	 * straight away with its own status: a bad URL gives 8, a failed connection open 9, a missing
	 * TLS algorithm 7 and a failed context init 9.
	 */
	public final ApiResult postJsonSecure(String accessToken) {
		if (this.result == null) {
			this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
		}

		String json = this.payload.toString();
		this.result.requestBody = json;
		URL url;
		try {
			url = new URL(this.baseUrl + this.path);
		}
		catch (MalformedURLException ex) {
			this.result.status = 8;
			this.result.message = ex.toString();
			return this.result;
		}

		HttpsURLConnection urlConnection;
		try {
			urlConnection = (HttpsURLConnection) url.openConnection();
		}
		catch (IOException ex) {
			this.result.status = 9;
			this.result.message = ex.toString();
			return this.result;
		}
		SSLContext sslcontext = null;
		try {
			sslcontext = SSLContext.getInstance("TLS");
		}
		catch (NoSuchAlgorithmException ex) {
			this.result.status = 7;
			return this.result;
		}
		try {
			sslcontext.init(null, null, new SecureRandom());
		}
		catch (KeyManagementException ex) {
			this.result.status = 9;
			this.result.message = ex.toString();
			return this.result;
		}

		urlConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
		if(this.useAuth) {
			if(!accessToken.equals("")) {
				urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
			}
		}
		urlConnection.setReadTimeout(this.readTimeout);
		urlConnection.setConnectTimeout(this.connectTimeout);
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setRequestProperty("Accept", "application/json");
		urlConnection.setFixedLengthStreamingMode(json.getBytes().length);
		try {
			urlConnection.setRequestMethod("POST");
		}
		catch (ProtocolException ex) {
			this.result.status = 9;
			this.result.message = ex.toString();
			return this.result;
		}
		try {
			urlConnection.connect();

			String postString = this.payload.toString();
			// The payload is serialized again here; it must give the same bytes as json above to
			// match the fixed length.
			byte[] bytes = postString.getBytes("UTF-8");

			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(bytes);
			outputStream.close();
			int code = urlConnection.getResponseCode();
			this.handleResponseCode(code);
			InputStream inputStream = code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
			this.readResponse(this.result.status, inputStream);
		}
		catch(SocketTimeoutException ex) {
			this.result.status = 6;
			this.result.message = ex.toString();
			return this.result;
		}
		catch(UnknownHostException ex) {
			this.result.status = 7;
			this.result.message = ex.toString();
			return this.result;
		}
		catch (IOException ex) {
			this.result.status = 9;
			this.result.message = ex.toString();
			return this.result;
		}
		catch (Exception ex) {
			this.result.status = 9;
			this.result.message = ex.toString();
			return this.result;
		}

		try {
			this.result.version = urlConnection.getHeaderField(this.versionHeader);
		}
		catch (Exception ex) {
		}

		return this.result;
	}

	/**
	 * code is the status set by handleResponseCode, not the HTTP code. For statuses 1, 2 and 4
	 * (HTTP 200, 400 and 409) the body becomes the message. For example, a 409 with the body
	 * {"e":1} sets the message to that text. Any other status, such as 5 from a 500, sets the
	 * message to "Response code == 500" instead.
	 */
	public final void readResponse(int code, InputStream stream) {
		if (this.result == null) {
			this.result = new ApiResult(this.requestCode, this.deviceId, this.sessionId);
		}
		if ((code == 1 || (code == 2)) || (code == 4)) {
			// An empty error body gives no error stream.
			if (stream == null) {
				this.result.message = "";
				return;
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				StringBuilder builder = new StringBuilder();
				// Lines are joined with no separator, so a body of "a\nb" becomes "ab".
				while (true) {
					String line = reader.readLine();
					if(line == null) {
						break;
					}
					builder.append(line);
				}

				reader.close();
				String message = builder.toString();
				this.result.message = message;
				return;
			}
			catch (Exception ex) {
				// If reading fails, the status is overwritten with 9 even when the HTTP code was
				// 200.
				this.result.status = 9;
				this.result.message = ex.toString();
			}
		}
		else {
			this.result.message = "Response code == " + String.valueOf(this.result.httpCode);
			try {
				// Errors from closing are ignored, including the one a null error stream raises
				// here.
				stream.close();
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs on the UI thread after doInBackground returns, and delivers its return value, not
	 * necessarily this.result.
	 */
	@Override
	public void onPostExecute(ApiResult result) {
		this.deliverResult(result);
	}
}
