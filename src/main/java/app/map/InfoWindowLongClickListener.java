/*
 * Standalone long-click callback for a marker's info window; extends no Maps interface.
 */
package app.map;

public interface InfoWindowLongClickListener
{
	void onInfoWindowLongClick(com.google.android.gms.maps.model.Marker marker);
}
