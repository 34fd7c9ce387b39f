package app.map;

/**
 * Called from MapListenerStub type 3 with the long-pressed marker.
 */
public interface InfoWindowLongClickListener
{
	void onInfoWindowLongClick(v1.d_2 marker);
}
