package app.map;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.r_2;
import androidx.fragment.app.s_2;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Defers map creation until both an activity and mapOptions are set. Callbacks queue in
 * pendingCallbacks until then.
 */
public final class MapLifecycleHelper
{
	public final s_2 lifecycle;
	public final a0.d_2 lifecycleCallback = new a0.d_2(24, this);
	public Bundle savedState;
	public LinkedList pendingCallbacks;
	public Activity activity;
	public a0.d_2 mapOptions;
	public androidx.activity.result.c mapDelegate;
	public final ArrayList pendingMaps = new ArrayList();

	public MapLifecycleHelper(s_2 lifecycle)
	{
		this.lifecycle = lifecycle;
	}

	/**
	 * Removes callbacks from the tail while their b() is at least level, stopping at the first
	 * lower one. pendingCallbacks must already exist.
	 */
	public final void removePendingAbove(int level)
	{
		while (!pendingCallbacks.isEmpty() && ((m1.h_2)pendingCallbacks.getLast()).b() >= level)
			pendingCallbacks.removeLast();
	}

	public final void onCreateMap(Bundle savedInstanceState, m1.h_2 callback)
	{
		// Once the delegate exists, the callback runs at once instead of being queued.
		if (mapDelegate != null)
		{
			callback.a();
			return;
		}

		if (pendingCallbacks == null)
		{
			pendingCallbacks = new LinkedList();
		}
		pendingCallbacks.add(callback);

		if (savedInstanceState != null)
		{
			Bundle bundle = savedState;
			if (bundle == null)
			{
				// The first saved state is cloned. Later ones are merged into it, and newer keys
				// overwrite older ones.
				savedState = (Bundle)savedInstanceState.clone();
			}
			else
			{
				bundle.putAll(savedInstanceState);
			}
		}
		mapOptions = lifecycleCallback;
		createMapIfReady();
	}

	public final void createMapIfReady()
	{
		// Does nothing until activity and mapOptions are set, and nothing once mapDelegate exists.
		if (activity == null || mapOptions == null || mapDelegate != null)
			return;

		// A c1.f from the creator is swallowed, leaving the map uncreated until a later call.
		try
		{
			synchronized (MapInitializer.class)
			{
				MapInitializer.initialize(activity);
			}

			u1.d_2 creator = z1.a_2.o(activity);
			m1.b_2 activityWrapper = new m1.b_2(activity);
			u1.f delegate = creator.f(activityWrapper);
			// A null delegate leaves pendingMaps queued for a later attempt.
			if (delegate == null)
				return;

			this.mapOptions.B(new androidx.activity.result.c(lifecycle, delegate));
			for (Object pendingMap : pendingMaps)
				this.mapDelegate.D((t1.g_2)pendingMap);
			pendingMaps.clear();
		}
		catch (RemoteException exception)
		{
			throw new r_2(exception);
		}
		catch (c1.f exception)
		{
		}
	}
}
