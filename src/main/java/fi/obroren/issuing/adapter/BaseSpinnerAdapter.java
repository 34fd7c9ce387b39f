/*
 * Dropdown adapter for the cost centre and project code fields. Subclasses fill items; the
 * displayed list starts empty and is only replaced by SpinnerItemFilter. The filter matches the
 * typed text against item labels and republishes the matches into the adapter. Labels are what
 * both the rows and the chosen field text show.
 */
package fi.obroren.issuing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the cost centre and project code fields. items is the full list; the list shown is
 * the adapter's own, which only the filter (SpinnerItemFilter below) fills.
 */
public abstract class BaseSpinnerAdapter<T extends SpinnerItem> extends ArrayAdapter<T> {
    /**
     * The source list that the filter reads; subclasses fill it, and it is separate from what the
     * adapter displays.
     */
    public final ArrayList<T> items = new ArrayList<>();

    public BaseSpinnerAdapter(Context context) {
        // A fresh empty list goes to ArrayAdapter, so nothing shows until a filter pass publishes
        // results.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<T>());
    }

    /**
     * The filter compares queries against this item's label, so it must return an item with the
     * same label every time.
     */
    public abstract T createNoSelectionItem();

    /**
     * Each call builds a new no-selection item rather than returning a shared one.
     */
    public T getDefaultItem() {
        return createNoSelectionItem();
    }

    static void addItems(BaseSpinnerAdapter adapter, ArrayList<SpinnerItem> list) {
        adapter.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTag(view);
        // The item's label replaces the toString text that ArrayAdapter writes into the row.
        view.setText(getItem(position).getLabel());
        return view;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter bound to this adapter.
        return new SpinnerItemFilter(this);
    }
}

/**
 * Filter shared by the spinner adapters. It matches on each item's label and republishes the
 * result into the adapter it was created for.
 */
class SpinnerItemFilter extends Filter {
    public final BaseSpinnerAdapter adapter;

    public SpinnerItemFilter(BaseSpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        // The label is what the field shows once a dropdown entry is chosen.
        return ((SpinnerItem) resultValue).getLabel();
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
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
        // The adapter clears only its own display list, so items is unaffected even when it is the
        // published value.
        BaseSpinnerAdapter.addItems(this.adapter, (ArrayList<SpinnerItem>) filterResults.values);
        this.adapter.notifyDataSetChanged();
    }
}
