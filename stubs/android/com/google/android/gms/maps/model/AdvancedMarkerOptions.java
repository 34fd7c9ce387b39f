// Stand-in for the Maps SDK's com.google.android.gms.maps.model.AdvancedMarkerOptions (Google Play services
// can't run here). Nothing here creates one; android-maps-utils' MarkerManager.Collection names it in a
// method, and the class has to exist for MarkerManager to load.
package com.google.android.gms.maps.model;

public class AdvancedMarkerOptions extends MarkerOptions {
}
