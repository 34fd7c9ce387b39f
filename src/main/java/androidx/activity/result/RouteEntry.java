package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Pairs a callback with a contract; both are fixed at construction.
 */
public final class RouteEntry {

    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;

    public RouteEntry(ActivityResultCallback callback, ActivityResultContract contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
