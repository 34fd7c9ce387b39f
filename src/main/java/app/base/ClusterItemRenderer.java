package app.base;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import fi.obroren.issuing.IssuingMapActivity;

/**
 * Marker renderer for service points on the map; a null item draws nothing.
 */
public final class ClusterItemRenderer extends r2.j_2
{
	public final IssuingMapActivity activity;

	public ClusterItemRenderer(IssuingMapActivity activity_, IssuingMapActivity ctx_, 
			a0.d_2 map_, p2.c clusterManager_)
	{
		super(ctx_, map_, clusterManager_);
		activity = activity_;
	}

	@Override
	public final void d(ServicePoint item_, v1.d_2 marker_)
	{
		if (item_ != null)
		{
			try
			{
				marker_.c(activity.getMarkerIcon(item_.info));
				try
				{
					// anchor the marker icon at its centre
					o1.a_2 delegate = (r1.a_2) marker_.a;
					Parcel data = delegate.c();
					data.writeFloat(0.5F);
					data.writeFloat(0.5F);
					delegate.d(data, 19);
				}
				catch(RemoteException remoteException)
				{
					// This exception is caught by the outer catch below, so a failed anchor call
					// is only logged.
					throw new androidx.fragment.app.r_2(remoteException);
				}
			}
			catch(Exception e)
			{
				Log.e("MapView", "On Cluster Item Rendered error: " + e);
			}
		}
	}

	@Override
	public final boolean e(p2.a_2 cluster_)
	{
		// True only when cluster_.b() is at least 2.
		return cluster_.b() >= 2;
	}
}
