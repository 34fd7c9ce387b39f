package network;

import app.http.ApiResult;
import app.http.RequestTask;

import org.robolectric.shadows.ShadowLooper;

/** Runs a request task as the screens do and waits (at most 10 s) for its delivered result. */
final class Tasks {
    private Tasks() {
    }

    static ApiResult run(RequestTask task, String... params) throws InterruptedException {
        ApiResult[] out = new ApiResult[1];
        task.listener = result -> out[0] = result;
        task.execute(params);
        for (int i = 0; i < 200 && out[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return out[0];
    }
}
