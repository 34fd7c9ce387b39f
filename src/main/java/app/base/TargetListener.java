/*
 * Adapts several listener interfaces to one untyped target whose type each method assumes.
 * addEntry groups string values by type and key into the target list in place.
 */
package app.base;

import fi.obroren.issuing.IssuingMapActivity;

import app.map.InfoWindowClickListener;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * What target holds depends on use: a list of ListItemData for addEntry, or a MapActionClickListener for
 * info window clicks. Any other type makes the cast throw.
 */
public final class TargetListener implements UseCouponListener, InfoWindowClickListener, PurchaseUpdateListener
{
    /**
     * INSTANCE has a null target, so it suits only calls that don't read target.
     */
    public static final TargetListener INSTANCE = new TargetListener();

    public Object target;

    public TargetListener(Object target)
    {
        this.target = target;
    }

    // Adds the value to the group with the same type and key, creating the
    // group when none exists; returns the number of values in that group.
    public int addEntry(int type, String key, String value)
    {
        // The caller's list is changed in place; a null target, as in INSTANCE, throws here.
        ArrayList groups = (ArrayList) this.target;
        for (ListItemData group : (ArrayList<ListItemData>) groups)
        {
            // Groups match on type and key together, so the same key under another type gets its
            // own group.
            if (group.type == type && group.name.equals(key))
            {
                group.type = type;
                group.items.add(value);
                return group.items.size();
            }
        }
        ListItemData group = new ListItemData();
        group.name = "";
        group.type = 1;
        ArrayList list = group.items = new ArrayList<>();
        group.name = key;
        group.type = type;
        list.add(value);
        // New groups go at the end, so groups keep the order in which their keys first appeared.
        groups.add(group);
        // A new group starts with one value.
        return 1;
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // The target's activity and data are handed to IssuingMapActivity.showInformation; a
        // target of any other type throws ClassCastException.
        MapActionClickListener action = (MapActionClickListener) this.target;
        IssuingMapActivity.showInformation(action.activity, action.data);
    }

    public TargetListener()
    {
    }
}
