/*
 * Routes Google Maps callbacks to app code through one class: each constructor fixes a type and a
 * target, every callback calls dispatch with code 1, and type picks the body that runs. Types 0,
 * 2, 3 and 7 forward to a listener method, while type 1 is the map-ready setup that stores the map
 * in the static IssuingMapActivity.googleMap and registers new stubs of types 4 to 8 on it. Those
 * later bodies share the activity's state: type 4 writes userLocation, which type 5 reads when the
 * map loads, and type 6 sets refreshPending.
 */
package app.map;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import com.google.android.gms.maps.model.LatLng;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

import app.base.ClusterItemRenderer;
import app.base.MapActivityHolder;
import app.base.ServicePoint;

import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.collections.MarkerManager;

/**
 * One listener covering several map listener interfaces. type selects how a call is dispatched.
 */
public final class MapListenerStub implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowLongClickListener,
		GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener
{
	/**
	 * 0 marker click, 1 map ready, 2 info-window click, 3 info-window long click, 4 location
	 * change, 5 map loaded, 6 camera move started, 7 camera idle; 8 and every other value fall to
	 * the default map-click body.
	 */
	public final int type;
	/**
	 * Held as Object and cast in dispatch to what the type expects, so a mismatched pair throws
	 * ClassCastException on first use.
	 */
	public final Object target;

	/**
	 * The MarkerManager is cast to GoogleMap.OnInfoWindowLongClickListener when type 3 dispatches.
	 */
	public MapListenerStub(MarkerManager listener)
	{
		type = 3;
		target = listener;
	}

	/**
	 * The type is stored as given; the map-ready setup builds this with 7 and 6.
	 */
	public MapListenerStub(IssuingMapActivity activity, int type)
	{
		this.type = type;
		this.target = activity;
	}

	public MapListenerStub(InfoWindowClickListener listener)
	{
		type = 2;
		target = listener;
	}

	public MapListenerStub(MarkerClickListener listener)
	{
		type = 0;
		target = listener;
	}

	public MapListenerStub(IssuingMapActivity callback)
	{
		type = 1;
		target = callback;
	}

	public MapListenerStub(MapActivityHolder holder)
	{
		type = 4;
		target = holder;
	}

	/**
	 * The byte only picks this overload, giving type 5; its value is ignored.
	 */
	public MapListenerStub(MapActivityHolder holder, byte unused)
	{
		type = 5;
		target = holder;
	}

	/**
	 * The char only picks this overload, giving type 8; its value is ignored.
	 */
	public MapListenerStub(MapActivityHolder holder, char unused)
	{
		type = 8;
		target = holder;
	}

	public final void onMapReady(GoogleMap map)
	{
		dispatch(1, map);
	}

	/**
	 * The one callback whose result reaches the map: type 0 returns its listener's answer, other
	 * types return true.
	 */
	public final boolean onMarkerClick(Marker marker)
	{
		return dispatch(1, marker);
	}

	public final void onInfoWindowClick(Marker marker)
	{
		dispatch(1, marker);
	}

	public final void onInfoWindowLongClick(Marker marker)
	{
		dispatch(1, marker);
	}

	public final void onMyLocationChange(Location location)
	{
		dispatch(1, location);
	}

	/**
	 * No argument exists, so null is passed; the type 5 body never reads it.
	 */
	public final void onMapLoaded()
	{
		dispatch(1, null);
	}

	/**
	 * The int reason is boxed here and unboxed by the type 6 body.
	 */
	public final void onCameraMoveStarted(int reason)
	{
		dispatch(1, reason);
	}

	public final void onCameraIdle()
	{
		dispatch(1, null);
	}

	public final void onMapClick(LatLng point)
	{
		dispatch(1, point);
	}

	// Dispatches the listener call to the body chosen by type
	public final boolean dispatch(int code, Object incoming)
	{
		// Each interface here has a single method, code 1. Any other code returns false.
		boolean result = true;
		switch (type)
		{
			case 0:
			{
				if (code == 1)
				{
					Marker marker = (Marker)incoming;
					result = ((MarkerClickListener)target).onMarkerClick(marker);
					break;
				}

				result = false;
				break;
			}
			case 1:
			{
				if (code == 1)
				{
					GoogleMap mapWrapper = (GoogleMap)incoming;
					IssuingMapActivity mapActivity = (IssuingMapActivity)target;
					mapActivity.getClass();
					// Stored first, as the rest of this setup and the type 5 body read the map
					// from this static field.
					IssuingMapActivity.googleMap = mapWrapper;
					MapActivityHolder holder = mapActivity.activityHolder;
					GoogleMap.OnMyLocationChangeListener locationListener;
					// A null holder still clears the listener.
					if (holder == null)
					{
						locationListener = null;
						mapWrapper.setOnMyLocationChangeListener(locationListener);
					}
					else
					{
						// Type 4: each location fix is copied into the activity's userLocation.
						locationListener = new MapListenerStub(holder);
						mapWrapper.setOnMyLocationChangeListener(locationListener);
					}
					mapWrapper = IssuingMapActivity.googleMap;
					// Each listener gets its own new MapActivityHolder over the same activity;
					// type 8 handles map taps.
					MapActivityHolder clickHolder = new MapActivityHolder(mapActivity);
					MapListenerStub clickListener = new MapListenerStub(clickHolder, '\0');
					mapWrapper.setOnMapClickListener(clickListener);
					LocationManager mgr = (LocationManager)mapActivity.getSystemService("location");
					boolean enabled = mgr.isProviderEnabled("gps");

					// Example: coarse permission granted with GPS off skips the my-location layer;
					// on API 23 and up both permissions are requested with request code 0, below
					// that a toast asks the user to check position settings.
					if ((ContextCompat.checkSelfPermission(mapActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mapActivity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) && enabled)
					{
						IssuingMapActivity.googleMap.setMyLocationEnabled(true);
					}
					else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						String finePermission = "android.permission.ACCESS_FINE_LOCATION";
						String coarsePermission = "android.permission.ACCESS_COARSE_LOCATION";
						String[] permissions = new String[2];
						permissions[0] = finePermission;
						permissions[1] = coarsePermission;
						ActivityCompat.requestPermissions(mapActivity, permissions, 0);
					}
					else
					{
						mapActivity.showToast(mapActivity.getResources().getString(R.string.aa_check_your_position_settings));
					}
					try
					{
						// newLatLngBounds with padding throws IllegalStateException before the map
						// has its size; the catch leaves the camera as it is and lets setup go on.
						IssuingMapActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(IssuingMapActivity.DEFAULT_BOUNDS, mapActivity.markerSideMargin));
					}
					catch (IllegalStateException ignored)
					{}
					mapWrapper = IssuingMapActivity.googleMap;
					MapActivityHolder loadedHolder = new MapActivityHolder(mapActivity);
					// Type 5: after the map loads, the camera moves and a search starts.
					MapListenerStub loadedCallback = new MapListenerStub(loadedHolder, (byte)0);
					mapWrapper.setOnMapLoadedCallback(loadedCallback);
					// The cluster manager gets ClusterItemRenderer with animation off, and the two
					// listener holders (item click and cluster click).
					mapActivity.clusterManager = new ClusterManager<>(mapActivity, IssuingMapActivity.googleMap);
					MapActivityHolder clusterHolder = new MapActivityHolder(mapActivity);
					ClusterManager<ServicePoint> clusterManager = mapActivity.clusterManager;
					clusterManager.setOnClusterItemClickListener(clusterHolder);
					clusterManager.setOnClusterClickListener(new MapActivityHolder(mapActivity));
					clusterManager.setRenderer(new ClusterItemRenderer(mapActivity, mapActivity, IssuingMapActivity.googleMap, mapActivity.clusterManager));
					clusterManager.setAnimation(false);
					// Marker and info-window clicks now go to the cluster manager, which passes
					// them on to the holders set above.
					IssuingMapActivity.googleMap.setOnMarkerClickListener(mapActivity.clusterManager);
					IssuingMapActivity.googleMap.setOnInfoWindowClickListener(mapActivity.clusterManager);
					// Camera idle (type 7) and move started (type 6) both dispatch back to this
					// activity.
					MapListenerStub idleListener = new MapListenerStub(mapActivity, 7);
					IssuingMapActivity.googleMap.setOnCameraIdleListener(idleListener);
					MapListenerStub moveListener = new MapListenerStub(mapActivity, 6);
					IssuingMapActivity.googleMap.setOnCameraMoveStartedListener(moveListener);
					break;
				}

				result = false;
				break;
			}
			case 2:
			{
				if (code == 1)
				{
					Marker marker = (Marker)incoming;
					((InfoWindowClickListener)target).onInfoWindowClick(marker);
					break;
				}

				result = false;
				break;
			}
			case 3:
			{
				if (code == 1)
				{
					Marker marker = (Marker)incoming;
					((GoogleMap.OnInfoWindowLongClickListener)target).onInfoWindowLongClick(marker);
					break;
				}

				result = false;
				break;
			}
			case 4:
			{
				if (code == 1)
				{
					Location location = (Location)incoming;
					MapActivityHolder holder = (MapActivityHolder)target;
					holder.getClass();
					// Only latitude and longitude are kept; accuracy, altitude and time are
					// dropped.
					LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
					// If a fix arrives before the map loads, type 5 centers on it instead of
					// DEFAULT_BOUNDS.
					holder.activity.userLocation = position;
					break;
				}

				result = false;
				break;
			}
			case 5:
			{
				if (code == 1)
				{
					// On map load, the camera centers on the last known position, or frames
					// DEFAULT_BOUNDS with the activity's padding when there is none.
					IssuingMapActivity activity = ((MapActivityHolder)target).activity;
					try
					{
						LatLng location = activity.userLocation;
						if (location != null)
							IssuingMapActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
						else
							IssuingMapActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(IssuingMapActivity.DEFAULT_BOUNDS, activity.markerSideMargin));
						// Skipped when the camera update throws IllegalStateException.
						activity.performSearch();
					}
					catch (IllegalStateException exception)
					{
					}
					break;
				}

				result = false;
				break;
			}
			case 6:
			{
				if (code == 1)
				{
					// REASON_GESTURE is 1; only user gestures set refreshPending, and moves by
					// animation or by code leave it unchanged.
					boolean reasonMatches = (Integer)incoming == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;
					IssuingMapActivity activity = (IssuingMapActivity)target;
					if (reasonMatches)
						activity.refreshPending = true;
					else
						activity.getClass();
					break;
				}

				result = false;
				break;
			}
			case 7:
			{
				if (code == 1)
				{
					((GoogleMap.OnCameraIdleListener)target).onCameraIdle();
					break;
				}

				result = false;
				break;
			}
			// Reached by type 8 and by any type not listed above.
			default:
			{
				if (code == 1)
				{
					LatLng point = (LatLng)incoming;
					IssuingMapActivity activity = ((MapActivityHolder)target).activity;
					// A map tap closes the soft keyboard, then hides the list view only if it is
					// showing.
					activity.hideSoftKeyboard(activity.findViewById(R.id.map));
					if (activity.findViewById(R.id.map_list_view).getVisibility() == View.VISIBLE)
					{
						activity.hideListView(true);
					}
					break;
				}

				result = false;
				break;
			}
		}
		// false only for a code other than 1, or when the type 0 listener returns false.
		return result;
	}
}
