/*
 * Forwards each result delivered to this Android ResultReceiver to a replaceable ResultCallback;
 * while no callback is set, results are dropped.
 */
package app.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class CallbackResultReceiver extends ResultReceiver {

    public ResultCallback callback;

    public CallbackResultReceiver(Handler handler) {

        super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (callback != null)
            callback.onResult(resultCode, resultData);
    }
}
