// Stand-in for the Maps SDK's com.google.android.gms.maps.OnMapReadyCallback (Google Play services can't run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
