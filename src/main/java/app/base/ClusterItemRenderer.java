package app.base;

import android.util.Log;

import fi.obroren.issuing.IssuingMapActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Marker renderer for service points on the map; a null item draws nothing.
 */
public final class ClusterItemRenderer extends DefaultClusterRenderer<ServicePoint>
{
	public final IssuingMapActivity activity;
	/** A point chosen from the list while it was inside a cluster: its info window shows once its marker is drawn. */
	public ServicePoint selected;

	public ClusterItemRenderer(IssuingMapActivity activity_, IssuingMapActivity ctx_, 
			GoogleMap map_, ClusterManager<ServicePoint> clusterManager_)
	{
		super(ctx_, map_, clusterManager_);
		activity = activity_;
	}

	@Override
	public final void onClusterItemRendered(ServicePoint item_, Marker marker_)
	{
		if (item_ != null)
		{
			try
			{
				marker_.setIcon(activity.getMarkerIcon(item_.chainId));
				// anchor the marker icon at its centre
				marker_.setAnchor(0.5F, 0.5F);
			}
			catch(Exception e)
			{
				Log.e("MapView", "On Cluster Item Rendered error: " + e);
			}
			if (item_ == selected)
			{
				selected = null;
				marker_.showInfoWindow();
			}
		}
	}

	@Override
	public final boolean shouldRenderAsCluster(Cluster<ServicePoint> cluster_)
	{
		// True only when the cluster holds at least 2 items.
		return cluster_.getSize() >= 2;
	}
}
