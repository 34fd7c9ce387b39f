/*
 * Pager adapter over an in-memory list of pages. addView appends a page and notifies the pager.
 * Each page's key object is the ViewGroup itself, which instantiateItem attaches to the pager and
 * destroyItem detaches.
 */
package app.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class ViewGroupListAdapter extends PagerAdapter
{
	public final ArrayList<ViewGroup> views = new ArrayList<ViewGroup>();

	public final void addView(ViewGroup view)
	{
		views.add(view);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return views.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		// The identity check works because instantiateItem returns the page view as its key.
		return view == object;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position)
	{
		ViewGroup view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}
