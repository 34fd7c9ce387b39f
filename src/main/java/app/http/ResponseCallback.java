/*
 * Single-method callback through which a finished request's ApiResult is delivered.
 */
package app.http;

/**
 * Receives the result of a server request.
 */
public interface ResponseCallback {
    void handleResponse(ApiResult result);
}
