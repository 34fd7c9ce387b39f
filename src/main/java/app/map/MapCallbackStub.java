package app.map;

import android.os.Parcel;

import java.util.HashMap;

/**
 * Type 1 registers as the info-window adapter, and any other value as the marker-drag listener.
 * Dispatch treats 0 as drag and every other type as the adapter.
 */
public final class MapCallbackStub extends p1.a_2
{
	public final int type;
	public final androidx.activity.result.c target;

	public MapCallbackStub(androidx.activity.result.c target, int type)
	{
		super(1, type == 1
				? "com.google.android.gms.maps.internal.IInfoWindowAdapter"
				: "com.google.android.gms.maps.internal.IOnMarkerDragListener");
		this.type = type;
		this.target = target;
	}

	@Override
	public final boolean a(int code, Parcel incoming, Parcel outgoing)
	{
		boolean result = true;
		switch (type)
		{
			case 0:
			{
				// Codes 1 to 3 each unpack a marker and get only the no-exception header in reply;
				// other codes return false.
				switch (code)
				{
					case 1:
					{
						r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
						r1.d_2.b(incoming);
						v1.d_2 marker = new v1.d_2(markerDelegate);
						s2.a_2 item = (s2.a_2)((HashMap)target.c_2).get(marker);
						break;
					}
					case 2:
					{
						r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
						r1.d_2.b(incoming);
						v1.d_2 marker = new v1.d_2(markerDelegate);
						s2.a_2 item = (s2.a_2)((HashMap)target.c_2).get(marker);
						break;
					}
					case 3:
					{
						r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
						r1.d_2.b(incoming);
						v1.d_2 marker = new v1.d_2(markerDelegate);
						s2.a_2 item = (s2.a_2)((HashMap)target.c_2).get(marker);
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

				outgoing.writeNoException();
				break;
			}
			default:
			{
				m1.b_2 wrapper = null;
				// Codes 1 and 2 reply with an m1.b_2 wrapping null; other codes return false with
				// nothing written.
				switch (code)
				{
					case 1:
					{
						r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
						r1.d_2.b(incoming);
						v1.d_2 marker = new v1.d_2(markerDelegate);
						s2.a_2 item = (s2.a_2)((HashMap)target.c_2).get(marker);
						wrapper = new m1.b_2(null);
						break;
					}
					case 2:
					{
						r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
						r1.d_2.b(incoming);
						v1.d_2 marker = new v1.d_2(markerDelegate);
						s2.a_2 item = (s2.a_2)((HashMap)target.c_2).get(marker);
						wrapper = new m1.b_2(null);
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

				outgoing.writeNoException();
				// Written after the header, because the caller reads the two in that order.
				r1.d_2.d(outgoing, wrapper);
			}
		}

		return result;
	}
}
