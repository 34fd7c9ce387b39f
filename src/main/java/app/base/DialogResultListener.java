/*
 * Callback the host activity implements to receive a dialog's outcome as a string.
 */
package app.base;

public interface DialogResultListener {
    void onResult(String result);
}
