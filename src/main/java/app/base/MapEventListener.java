package app.base;

import fi.obroren.issuing.IssuingMapActivity;

import app.map.InfoWindowClickListener;
import marker.MapEvent;

import java.util.ArrayList;

/**
 * What target holds depends on use: a list of EntryGroup for addEntry, or an InfoWindowContext for
 * info window clicks. Any other type makes the cast throw.
 */
public final class MapEventListener implements UseCouponListener, InfoWindowClickListener, PurchaseUpdateListener
{
    /**
     * INSTANCE has a null target, so it suits only calls that don't read target.
     */
    public static final MapEventListener INSTANCE = new MapEventListener();

    public Object target;

    public MapEventListener(Object target)
    {
        this.target = target;
    }

    // Adds the value to the group with the same type and key, creating the
    // group when none exists; returns the number of values in that group.
    public int addEntry(int type, String key, String value)
    {
        ArrayList groups = (ArrayList) this.target;
        for (EntryGroup group : (ArrayList<EntryGroup>) groups)
        {
            // Groups match on type and key together, so the same key under another type gets its
            // own group.
            if (group.type == type && group.key.equals(key))
            {
                group.type = type;
                group.values.add(value);
                return group.values.size();
            }
        }
        EntryGroup group = new EntryGroup();
        group.key = "";
        group.type = 1;
        ArrayList list = group.values = new ArrayList<>();
        group.key = key;
        group.type = type;
        list.add(value);
        groups.add(group);
        // A new group starts with one value.
        return 1;
    }

    @Override
    public void onInfoWindowClick(MapEvent event)
    {
        InfoWindowContext context = (InfoWindowContext) this.target;
        IssuingMapActivity.showInfoWindowData(context.activity, context.item);
    }

    public MapEventListener()
    {
    }
}
