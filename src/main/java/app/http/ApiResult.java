/*
 * Serializable record of one request's outcome: request code, device and session ids are fixed at
 * construction, while status (starting at 10), HTTP code, message, echoed body and version are
 * filled in later.
 */
package app.http;

import java.io.Serializable;

@SuppressWarnings("serial")
public final class ApiResult implements Serializable {
	public String version = "";

	public int status = 10;
	public String message = "";
	public final int requestCode;
	public final String sessionId;
	public final String deviceId;
	public String requestBody = "";
	public int httpCode = 0;

	public ApiResult(int requestCode_, String deviceId_, String sessionId_) {
		super();
		this.requestCode = requestCode_;
		this.deviceId = deviceId_;
		this.sessionId = sessionId_;
	}

}
