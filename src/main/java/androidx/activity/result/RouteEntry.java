package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Pairs a registry with a contract; both are fixed at construction.
 */
public final class RouteEntry {

    public final ActivityResultCallback registry;
    public final ActivityResultContract contract;

    public RouteEntry(ActivityResultCallback registry, ActivityResultContract contract) {
        this.registry = registry;
        this.contract = contract;
    }
}
