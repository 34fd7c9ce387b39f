package androidx.activity.result;

import androidx.fragment.app.b0_2;

import app.map.MapInitializer;

/**
 * Pairs a registry with a contract; both are fixed at construction.
 */
public final class RouteEntry {

    public final b0_2 registry;
    public final MapInitializer contract;

    public RouteEntry(b0_2 registry, MapInitializer contract) {
        this.registry = registry;
        this.contract = contract;
    }
}
