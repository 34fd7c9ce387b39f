/*
 * Backs a project-code spinner in the same way as the cost-centre adapter: setItems puts a "no
 * selection" placeholder first, then the given list. getView and getDropDownView share one path
 * that takes the label from the row's tag and bolds it when its project equals selectedProject,
 * leaving every other row regular. selectedProject is set from outside before a redraw, and
 * SpinnerItemFilter does the filtering.
 */
package fi.obroren.issuing.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import fi.obroren.model.ProjectCode;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;
import java.util.Objects;

import androidx.core.content.res.ResourcesCompat;

public class ProjectSpinnerAdapter extends BaseSpinnerAdapter<ProjectSpinnerItem> {
    public ProjectCode selectedProject;

    public ProjectSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    public final ProjectSpinnerItem createNoSelectionItem() {
        // Only the no-selection text is non-empty, so the label has no code or dash.
        ProjectCode project = new ProjectCode("", getContext().getString(R.string.spinner_no_selection), "", "");
        ProjectSpinnerItem item = new ProjectSpinnerItem();
        item.project = project;
        return item;
    }

    public final ArrayList getItems() {
        return this.items;
    }

    public final void setItems(ArrayList list) {
        this.clear();
        this.items.clear();
        // Position 0 always holds the placeholder, so list entries start at position 1.
        this.items.add(this.createNoSelectionItem());
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows get the same selected-row marking as the closed view.
        return getView(position, convertView, parent);
    }

    @Override
    public final Filter getFilter() {
        return new SpinnerItemFilter(this);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ProjectSpinnerItem item = this.getItem(position);
        Objects.requireNonNull(item);
        ProjectCode project = item.project;
        // The base getView must store the label TextView as the row's tag for this cast to work.
        TextView label = (TextView) view.getTag();
        if (project.equals(selectedProject)) {
            label.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.s_bonus_ux_bold), Typeface.BOLD);
        } else {
            label.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.s_bonus_ux_regular), Typeface.NORMAL);
        }
        return view;
    }
}
