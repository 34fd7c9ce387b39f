/*
 * Map info-window click listener that MapListenerStub type 2 forwards taps to.
 */
package app.map;

public interface InfoWindowClickListener extends com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
{
	void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker);
}
