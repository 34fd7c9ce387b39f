package app.base;

import fi.obroren.issuing.IssuingMapActivity;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Holds a fixed reference to the map activity; it cannot be reassigned.
 */
public final class MapActivityHolder implements ClusterManager.OnClusterClickListener<ServicePoint>,
		ClusterManager.OnClusterItemClickListener<ServicePoint>
{
	public final IssuingMapActivity activity;

	public MapActivityHolder(IssuingMapActivity activity_)
	{
		super();
		this.activity = activity_;
	}

	/** False leaves a tap on a cluster to the map's default handling. */
	@Override
	public boolean onClusterClick(Cluster<ServicePoint> cluster)
	{
		return false;
	}

	/** False leaves a tap on a marker to the map's default handling. */
	@Override
	public boolean onClusterItemClick(ServicePoint item)
	{
		return false;
	}
}
