package app.map;

import android.os.Parcel;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;

import java.util.HashMap;

/**
 * Type 1 registers as the info-window adapter, and any other value as the marker-drag listener.
 * Dispatch treats 0 as drag and every other type as the adapter.
 */
public final class MapCallbackStub implements GoogleMap.OnMarkerDragListener, GoogleMap.InfoWindowAdapter
{
	public final int type;
	public final MarkerManager target;

	public MapCallbackStub(MarkerManager target, int type)
	{
		this.type = type;
		this.target = target;
	}

	public final void onMarkerDragStart(Marker marker)
	{
		dispatch(1, marker);
	}

	public final void onMarkerDrag(Marker marker)
	{
		dispatch(2, marker);
	}

	public final void onMarkerDragEnd(Marker marker)
	{
		dispatch(3, marker);
	}

	public final View getInfoWindow(Marker marker)
	{
		return dispatch(1, marker);
	}

	public final View getInfoContents(Marker marker)
	{
		return dispatch(2, marker);
	}

	// Codes number the methods above in order; the adapter's codes reply with its view.
	public final View dispatch(int code, Marker marker)
	{
		View view = null;
		boolean result = true;
		switch (type)
		{
			case 0:
			{
				// Codes 1 to 3 each hand the marker on and reply with null, as do other codes.
				switch (code)
				{
					case 1:
					{
						target.onMarkerDragStart(marker);
						break;
					}
					case 2:
					{
						target.onMarkerDrag(marker);
						break;
					}
					case 3:
					{
						target.onMarkerDragEnd(marker);
						break;
					}
					default:
					{
						result = false;
						break;
					}
				}
				if (!result)
					break;

				break;
			}
			default:
			{
				// Codes 1 and 2 reply with the adapter's view; other codes return null.
				switch (code)
				{
					case 1:
					{
						view = target.getInfoWindow(marker);
						break;
					}
					case 2:
					{
						view = target.getInfoContents(marker);
						break;
					}
					default:
					{
						result = false;
						break;
					}
				}
				if (!result)
					break;

			}
		}

		return view;
	}
}
