/*
 * Receives the result code and bundle passed on by CallbackResultReceiver.
 */
package app.base;

import android.os.Bundle;

public interface ResultCallback {

    void onResult(int resultCode, Bundle data);
}
