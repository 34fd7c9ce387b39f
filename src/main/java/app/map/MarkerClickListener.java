package app.map;

public interface MarkerClickListener
{
	/**
	 * Return true to report the click handled; MapListenerStub sends it back as 1 or 0.
	 */
	boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker);
}
