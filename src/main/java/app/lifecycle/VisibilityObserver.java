package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import k.s_2;

public final class VisibilityObserver implements LifecycleEventObserver
{
	public final s_2 owner;

	public VisibilityObserver(s_2 owner)
	{
		this.owner = owner;
	}

	/**
	 * Only ON_START and ON_STOP change owner.e; every other lifecycle event returns and leaves the
	 * flag as it was.
	 */
	@Override
	public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event)
	{
		boolean visible;
		s_2 owner = this.owner;
		if (event == Lifecycle.Event.ON_START)
			visible = true;
		else if (event == Lifecycle.Event.ON_STOP)
			visible = false;
		else
			return;

		owner.e = visible;
	}
}
