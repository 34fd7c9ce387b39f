/*
 * Handles two map-screen buttons: mode 0 runs the search and then hides the soft keyboard for the
 * clicked view, and any other mode toggles the places list.
 */
package app.base;

import android.view.View;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

public final class MapClickListener implements android.view.View.OnClickListener {
    public final IssuingMapActivity activity;
    public final int mode;

    public MapClickListener(IssuingMapActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.performSearch();
                activity.hideSoftKeyboard(v);
                break;
            default:
                // Toggles the list view
                if (activity.findViewById(R.id.map_list_view) != null) {
                    if (activity.findViewById(R.id.map_list_view).getVisibility() == View.VISIBLE) {
                        activity.hideListView(true);
                    } else {
                        IssuingMapActivity.showListView(activity, IssuingMapActivity.placesList);
                    }
                }
                break;
        }
    }
}
