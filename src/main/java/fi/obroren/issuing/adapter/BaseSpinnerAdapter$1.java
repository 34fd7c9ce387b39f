package fi.obroren.issuing.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Filter shared by the spinner adapters. It matches on each item's label and republishes the
 * result into the adapter it was created for.
 */
class BaseSpinnerAdapter$1 extends Filter {
    public final BaseSpinnerAdapter adapter;

    public BaseSpinnerAdapter$1(BaseSpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        return ((SpinnerItem) resultValue).getLabel();
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        Objects.toString(charSequence);
        FilterResults filterResults = new FilterResults();
        // An empty query, or one equal (ignoring case) to the no-selection label, returns the full
        // list. Picking that entry therefore does not filter the list away.
        if (!TextUtils.isEmpty(charSequence)
                && !charSequence.toString().equalsIgnoreCase(this.adapter.createNoSelectionItem().getLabel())) {

            ArrayList<SpinnerItem> filteredItems = new ArrayList<>();
            for (SpinnerItem item : (ArrayList<SpinnerItem>) this.adapter.items) {
                // Case-insensitive substring match, e.g. "ab" matches "100-Abc".
                if (item.getLabel().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    filteredItems.add(item);
                }
            }
            filterResults.values = filteredItems;
            filterResults.count = filteredItems.size();
        } else {
            // Return the original unfiltered values
            filterResults.values = this.adapter.items;
            filterResults.count = this.adapter.items.size();
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        // The adapter's contents are replaced wholesale by the result before observers are
        // notified.
        this.adapter.clear();
        BaseSpinnerAdapter.addItems(this.adapter, (ArrayList<SpinnerItem>) filterResults.values);
        this.adapter.notifyDataSetChanged();
        Objects.toString(charSequence);
        filterResults.toString();
    }
}
