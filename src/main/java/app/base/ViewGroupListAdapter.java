package app.base;

import android.database.DataSetObserver;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapter over a growing list of ViewGroups.
 */
public final class ViewGroupListAdapter extends z0.a_2
{
	public final ArrayList<ViewGroup> views = new ArrayList<ViewGroup>();

	public final void addView(ViewGroup view)
	{
		// Always appends at the end.
		int i = views.size();
		views.add(i, view);
		synchronized (this)
		{
			// The observer in b is notified under this object's lock, then a is notified outside
			// it.
			DataSetObserver observer = b;
			if (observer != null)
			{
				observer.onChanged();
			}
		}
		
		a.notifyChanged();
	}
}
