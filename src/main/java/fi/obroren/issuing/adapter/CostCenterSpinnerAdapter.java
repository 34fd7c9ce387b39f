/*
 * Backs a cost-centre spinner whose first row is always a "no selection" placeholder, followed by
 * whatever list setItems receives. Closed and drop-down rows share one rendering path: the base
 * adapter builds the row, then the label found in the row's tag is set bold when its centre equals
 * selectedCentre and regular otherwise. Callers set selectedCentre before the spinner redraws, and
 * filtering is handed to SpinnerItemFilter.
 */
package fi.obroren.issuing.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import fi.obroren.model.CostCentre;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;
import java.util.Objects;

import androidx.core.content.res.ResourcesCompat;

public class CostCenterSpinnerAdapter extends BaseSpinnerAdapter<CostCentreSpinnerItem> {
    public CostCentre selectedCentre;

    public CostCenterSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public final CostCentreSpinnerItem createNoSelectionItem() {
        // The no-selection text is the only non-empty field, so formatLabel shows it without a
        // code or dash.
        CostCentre centre = new CostCentre("", getContext().getString(R.string.spinner_no_selection), "");
        CostCentreSpinnerItem item = new CostCentreSpinnerItem();
        item.centre = centre;
        return item;
    }

    public final ArrayList getItems() {
        return this.items;
    }

    public final void setItems(ArrayList list) {
        // Emptying both the adapter and the items list before refilling keeps the placeholder at
        // position 0 and stops stale rows from surviving a reload.
        this.clear();
        this.items.clear();
        this.items.add(this.createNoSelectionItem());
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView makes the open list show the same bold marking as the closed spinner.
        return getView(position, convertView, parent);
    }

    @Override
    public final Filter getFilter() {
        return new SpinnerItemFilter(this);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        CostCentreSpinnerItem item = this.getItem(position);
        Objects.requireNonNull(item);
        CostCentre centre = item.centre;
        // The tag must hold the label TextView set by the base getView, or this cast fails.
        TextView label = (TextView) view.getTag();
        if (centre.equals(selectedCentre)) {
            label.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.s_bonus_ux_bold), Typeface.BOLD);
        } else {
            label.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.s_bonus_ux_regular), Typeface.NORMAL);
        }
        return view;
    }
}
