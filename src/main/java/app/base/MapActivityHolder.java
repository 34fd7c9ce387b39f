package app.base;

import fi.obroren.issuing.IssuingMapActivity;

/**
 * Holds a fixed reference to the map activity; it cannot be reassigned.
 */
public final class MapActivityHolder
{
	public final IssuingMapActivity activity;

	public MapActivityHolder(IssuingMapActivity activity_)
	{
		super();
		this.activity = activity_;
	}
}
