package app.map;

public interface MarkerClickListener
{
	/**
	 * Return true to report the click handled.
	 */
	boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker);
}
