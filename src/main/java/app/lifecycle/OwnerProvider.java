package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

import k.s_2;

/**
 * A LifecycleOwner that also hands out an s_2 through getOwner.
 */
public interface OwnerProvider extends LifecycleOwner
{
	s_2 getOwner();
}
