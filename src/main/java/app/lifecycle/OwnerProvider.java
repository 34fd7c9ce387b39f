package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

import androidx.savedstate.SavedStateRegistry;

/**
 * A LifecycleOwner that also hands out a SavedStateRegistry through getSavedStateRegistry.
 */
public interface OwnerProvider extends LifecycleOwner
{
	SavedStateRegistry getSavedStateRegistry();
}
