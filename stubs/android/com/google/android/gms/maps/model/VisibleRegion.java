// Stand-in for the Maps SDK's com.google.android.gms.maps.model.VisibleRegion (Google Play services can't run here).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
