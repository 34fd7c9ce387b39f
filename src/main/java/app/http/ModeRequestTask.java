/*
 * Request task whose mode only chooses whether an existing result is reused: modes 2 and 3 always
 * send again, and every other mode returns the stored result if one exists. App settings are
 * applied before each send.
 */
package app.http;

import fi.obroren.IssuingApplication;

public final class ModeRequestTask extends RequestTask {

	public final int mode;

	public ModeRequestTask(ResponseCallback listener, String baseUrl, String protocol, String accessToken) {
		super(listener, baseUrl, protocol, accessToken);
		// 5 matches no case, so tasks built this way take the default branch.
		this.mode = 5;
	}

	public ModeRequestTask(IssuingApplication application, ResponseCallback listener, String body_, int mode) {
		super(application, listener, body_);
		this.mode = mode;
	}

	public final ApiResult doInBackground(String... params) {
		switch (mode) {
			case 0: {
				super.applyApplicationSettings();
				return this.result == null ? this.sendRequest() : this.result;
			}
			case 1: {
				super.applyApplicationSettings();
				return this.result == null ? this.sendRequest() : this.result;
			}
			case 2: {
				super.applyApplicationSettings();
				return this.sendRequest();
			}
			case 3: {
				super.applyApplicationSettings();
				return this.sendRequest();
			}
			case 4: {
				super.applyApplicationSettings();
				return this.result == null ? this.sendRequest() : this.result;
			}
			default: {
				super.applyApplicationSettings();
				return this.result == null ? this.sendRequest() : this.result;
			}
		}
	}
}
