package app.map;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.r_2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

import app.base.ClusterItemRenderer;
import app.base.MapActivityHolder;

/**
 * One binder stub covering several map listener interfaces. type selects both the descriptor and
 * how an incoming call is unpacked and dispatched.
 */
public final class MapListenerStub extends p1.a_2
{
	public final int type;
	public final Object target;

	/**
	 * Type 3 casts target to InfoWindowLongClickListener during dispatch, so the object passed
	 * here must implement it.
	 */
	public MapListenerStub(androidx.activity.result.c listener)
	{
		super(1, "com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener");
		type = 3;
		target = listener;
	}

	/**
	 * Pass 7 for camera idle or 6 for camera move started. Any other value registers as move
	 * started but reaches a different dispatch branch.
	 */
	public MapListenerStub(IssuingMapActivity activity, int type)
	{
		super(1, type == 7
				? "com.google.android.gms.maps.internal.IOnCameraIdleListener"
				: "com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
		this.type = type;
		this.target = activity;
	}

	public MapListenerStub(InfoWindowClickListener listener)
	{
		super(1, "com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
		type = 2;
		target = listener;
	}

	public MapListenerStub(MarkerClickListener listener)
	{
		super(1, "com.google.android.gms.maps.internal.IOnMarkerClickListener");
		type = 0;
		target = listener;
	}

	public MapListenerStub(t1.g_2 callback)
	{
		super(1, "com.google.android.gms.maps.internal.IOnMapReadyCallback");
		type = 1;
		target = callback;
	}

	public MapListenerStub(MapActivityHolder holder)
	{
		super(1, "com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
		type = 4;
		target = holder;
	}

	/**
	 * The byte and char parameters only pick the overload: byte gives map loaded (type 5), char
	 * gives map click (type 8).
	 */
	public MapListenerStub(MapActivityHolder holder, byte unused)
	{
		super(1, "com.google.android.gms.maps.internal.IOnMapLoadedCallback");
		type = 5;
		target = holder;
	}

	public MapListenerStub(MapActivityHolder holder, char unused)
	{
		super(1, "com.google.android.gms.maps.internal.IOnMapClickListener");
		type = 8;
		target = holder;
	}

	// Dispatches the binder call to the listener chosen by type
	@Override
	public final boolean a(int code, Parcel incoming, Parcel outgoing)
	{
		// Each interface here has a single method, code 1. Any other code returns false without
		// touching the parcels.
		boolean result = true;
		switch (type)
		{
			case 0:
			{
				if (code == 1)
				{
					r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
					r1.d_2.b(incoming);
					v1.d_2 marker = new v1.d_2(markerDelegate);
					int clicked = ((MarkerClickListener)target).onMarkerClick(marker) ? 1 : 0;
					outgoing.writeNoException();
					// The no-exception header must come before the boolean, matching the order the
					// caller reads them.
					outgoing.writeInt(clicked);
					break;
				}

				result = false;
				break;
			}
			case 1:
			{
				// Map ready: stores the map in a static field, then registers listeners, handles
				// location, frames the default bounds and sets up clustering, in that order.
				if (code == 1)
				{
					IBinder strongBinder = incoming.readStrongBinder();
					u1.e_2 delegate;
					if (strongBinder == null)
					{
						delegate = null;
					}
					else
					{
						// A binder from the same process returns its local object; otherwise a
						// proxy is built around the remote binder.
						IInterface iface = strongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
						if (iface instanceof u1.e_2)
							delegate = (u1.e_2)iface;
						else
							delegate = new u1.e_2(strongBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 2);
					}
					r1.d_2.b(incoming);
					a0.d_2 mapWrapper = new a0.d_2(delegate);
					IssuingMapActivity mapActivity = (IssuingMapActivity)((t1.g_2)target);
					mapActivity.getClass();
					IssuingMapActivity.googleMap = mapWrapper;
					MapActivityHolder holder = mapActivity.myLocationListener;
					u1.e_2 mapDelegate = (u1.e_2)mapWrapper.b;
					try
					{
						if (false)
							throw new RemoteException();
						IInterface listenerStub;
						Parcel args;
						// A null holder still sends transaction 36, passing a null listener.
						if (holder == null)
						{
							listenerStub = null;
							args = mapDelegate.c();
							r1.d_2.d(args, listenerStub);
							mapDelegate.d(args, 36);
						}
						else
						{
							listenerStub = new MapListenerStub(holder);
							args = mapDelegate.c();
							r1.d_2.d(args, listenerStub);
							mapDelegate.d(args, 36);
						}
					}
					catch (RemoteException exception)
					{
						throw new r_2(exception);
					}
					mapWrapper = IssuingMapActivity.googleMap;
					MapActivityHolder clickHolder = new MapActivityHolder(mapActivity);
					mapDelegate = (u1.e_2)mapWrapper.b;
					try
					{
						if (false)
							throw new RemoteException();
						MapListenerStub clickStub = new MapListenerStub(clickHolder, '\0');
						Parcel clickArgs = mapDelegate.c();
						r1.d_2.d(clickArgs, clickStub);
						mapDelegate.d(clickArgs, 28);
					}
					catch (RemoteException exception)
					{
						throw new r_2(exception);
					}
					LocationManager mgr = (LocationManager)mapActivity.getSystemService("location");
					boolean enabled = mgr.isProviderEnabled("gps");

					// Location is enabled only when either location permission is granted and GPS
					// is on. Otherwise both permissions are requested on API 23 and above, and
					// older devices show a toast.
					if ((r.d_2.a(mapActivity, "android.permission.ACCESS_FINE_LOCATION") == 0 || r.d_2.a(mapActivity, "android.permission.ACCESS_COARSE_LOCATION") == 0) && enabled)
					{
						IssuingMapActivity.googleMap.C();
					}
					else if (Build.VERSION.SDK_INT >= 23)
					{
						String finePermission = "android.permission.ACCESS_FINE_LOCATION";
						String coarsePermission = "android.permission.ACCESS_COARSE_LOCATION";
						String[] permissions = new String[2];
						permissions[0] = finePermission;
						permissions[1] = coarsePermission;
						q.d_2.d(mapActivity, permissions, 0);
					}
					else
					{
						mapActivity.showToast(mapActivity.getResources().getString(R.string.aa_check_your_position_settings));
					}
					try
					{
						// An IllegalStateException from this camera update is ignored; the
						// map-loaded callback registered next positions the camera again.
						IssuingMapActivity.googleMap.z(n1.f.i(IssuingMapActivity.FINLAND_BOUNDS, mapActivity.boundsPadding));
					}
					catch (IllegalStateException ignored)
					{}
					mapWrapper = IssuingMapActivity.googleMap;
					MapActivityHolder loadedHolder = new MapActivityHolder(mapActivity);
					mapDelegate = (u1.e_2)mapWrapper.b;
					try
					{
						if (false)
							throw new RemoteException();
						MapListenerStub loadedStub = new MapListenerStub(loadedHolder, (byte)0);
						Parcel loadedArgs = mapDelegate.c();
						r1.d_2.d(loadedArgs, loadedStub);
						mapDelegate.d(loadedArgs, 42);
					}
					catch (RemoteException exception)
					{
						throw new r_2(exception);
					}
					// Replaces the cluster manager's default renderer with ClusterItemRenderer and
					// gives the new renderer the same two listener holders (j and k).
					mapActivity.clusterManager = new p2.c(mapActivity, IssuingMapActivity.googleMap);
					MapActivityHolder clusterHolder = new MapActivityHolder(mapActivity);
					p2.c clusterManager = mapActivity.clusterManager;
					clusterManager.j = clusterHolder;
					r2.j_2 renderer = (r2.j_2)clusterManager.e;
					renderer.q = clusterHolder;
					renderer.p = clusterManager.k = new MapActivityHolder(mapActivity);
					r2.j_2 itemRenderer = new ClusterItemRenderer(mapActivity, mapActivity, IssuingMapActivity.googleMap, mapActivity.clusterManager);
					r2.a_2 previousRenderer = clusterManager.e;
					((r2.j_2)previousRenderer).p = null;
					previousRenderer.getClass();
					clusterManager.c.b();
					clusterManager.b.b();
					p2.c rendererManager = ((r2.j_2)clusterManager.e).c;
					s2.a_2 markerCollection = rendererManager.b;
					markerCollection.e = null;
					markerCollection.c_2 = null;
					markerCollection.d = null;
					s2.a_2 clusterCollection = rendererManager.c;
					clusterCollection.e = null;
					clusterCollection.c_2 = null;
					clusterCollection.d = null;
					// The new renderer is installed, and c() is called on it, only after the reset
					// above.
					clusterManager.e = itemRenderer;
					itemRenderer.c();
					r2.a_2 currentRenderer = clusterManager.e;
					((r2.j_2)currentRenderer).p = clusterManager.k;
					currentRenderer.getClass();
					clusterManager.e.getClass();
					clusterManager.e.getClass();
					currentRenderer = clusterManager.e;
					((r2.j_2)currentRenderer).q = clusterManager.j;
					currentRenderer.getClass();
					clusterManager.a();
					((r2.j_2)mapActivity.clusterManager.e).d = false;
					// The cluster manager is registered on the map before the camera listeners
					// below.
					IssuingMapActivity.googleMap.D(mapActivity.clusterManager);
					IssuingMapActivity.googleMap.E(mapActivity.clusterManager);
					mapDelegate = (u1.e_2)IssuingMapActivity.googleMap.b;
					try
					{
						if (false)
							throw new RemoteException();
						// Camera idle (type 7, transaction 99) and move started (type 6,
						// transaction 96) both dispatch back to this activity.
						MapListenerStub idleStub = new MapListenerStub(mapActivity, 7);
						Parcel idleArgs = mapDelegate.c();
						r1.d_2.d(idleArgs, idleStub);
						mapDelegate.d(idleArgs, 99);
					}
					catch (RemoteException exception)
					{
						throw new r_2(exception);
					}
					mapDelegate = (u1.e_2)IssuingMapActivity.googleMap.b;
					try
					{
						if (false)
							throw new RemoteException();
						MapListenerStub moveStub = new MapListenerStub(mapActivity, 6);
						Parcel moveArgs = mapDelegate.c();
						r1.d_2.d(moveArgs, moveStub);
						mapDelegate.d(moveArgs, 96);
					}
					catch (RemoteException exception)
					{
						throw new r_2(exception);
					}
					// The reply is written only after all setup finishes; any RemoteException
					// above is thrown as r_2 instead.
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
			case 2:
			{
				if (code == 1)
				{
					r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
					r1.d_2.b(incoming);
					v1.d_2 marker = new v1.d_2(markerDelegate);
					((InfoWindowClickListener)target).onInfoWindowClick(marker);
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
			case 3:
			{
				if (code == 1)
				{
					r1.c markerDelegate = r1.b_2.b(incoming.readStrongBinder());
					r1.d_2.b(incoming);
					v1.d_2 marker = new v1.d_2(markerDelegate);
					((InfoWindowLongClickListener)target).onInfoWindowLongClick(marker);
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
			case 4:
			{
				if (code == 1)
				{
					m1.a_2 wrapper = m1.b_2.b(incoming.readStrongBinder());
					r1.d_2.b(incoming);
					// Only latitude and longitude are kept; the rest of the Location is dropped.
					Location location = (Location)m1.b_2.c(wrapper);
					MapActivityHolder holder = (MapActivityHolder)target;
					holder.getClass();
					LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
					holder.activity.myLocation = position;
					outgoing.writeNoException();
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
					// FINLAND_BOUNDS with the activity's padding when there is none.
					IssuingMapActivity activity = ((MapActivityHolder)target).activity;
					try
					{
						LatLng location = activity.myLocation;
						if (location != null)
							IssuingMapActivity.googleMap.z(n1.f.j(location));
						else
							IssuingMapActivity.googleMap.z(n1.f.i(IssuingMapActivity.FINLAND_BOUNDS, activity.boundsPadding));
						// Skipped when the camera update throws IllegalStateException; the reply
						// is still written.
						activity.onMapPositioned();
					}
					catch (IllegalStateException exception)
					{
						LatLngBounds bounds = IssuingMapActivity.FINLAND_BOUNDS;
						exception.toString();
					}
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
			case 6:
			{
				if (code == 1)
				{
					// In the Maps API, reason 1 is a user gesture. Other reasons leave
					// cameraMoveStarted unchanged.
					boolean reasonMatches = incoming.readInt() == 1;
					r1.d_2.b(incoming);
					IssuingMapActivity activity = (IssuingMapActivity)((t1.b_2)target);
					if (reasonMatches)
						activity.cameraMoveStarted = true;
					else
						activity.getClass();
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
			case 7:
			{
				if (code == 1)
				{
					((t1.a_2)target).j();
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
			// Type 8 (map click) lands here, as does any type not listed above.
			default:
			{
				if (code == 1)
				{
					LatLng point = (LatLng)r1.d_2.a(incoming, LatLng.CREATOR);
					r1.d_2.b(incoming);
					IssuingMapActivity activity = ((MapActivityHolder)target).activity;
					activity.hideSoftKeyboard(activity.findViewById(R.id.map));
					// After the keyboard is hidden, a map tap closes the list view if it is
					// showing.
					if (activity.findViewById(R.id.map_list_view).getVisibility() == View.VISIBLE)
					{
						LatLngBounds bounds = IssuingMapActivity.FINLAND_BOUNDS;
						activity.toggleListView(true);
					}
					outgoing.writeNoException();
					break;
				}

				result = false;
				break;
			}
		}
		return result;
	}
}
