/*
 * Discards every ApiResult, for requests that still need a ResponseCallback.
 */
package callbacks;

import app.http.ApiResult;
import app.http.ResponseCallback;

/**
 * A callback for requests whose result nobody reads.
 */
public final class NoOpResponseCallback implements ResponseCallback {

    @Override
    public void handleResponse(ApiResult result) {
    }
}
