package app.map;

/**
 * Called from MapListenerStub type 2 with the tapped marker.
 */
public interface InfoWindowClickListener
{
	void onInfoWindowClick(v1.d_2 marker);
}
