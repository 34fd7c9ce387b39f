/*
 * Spinner that keeps its click and item-selected listeners in its own fields instead of
 * registering them with the base class. performClick calls the stored click listener before the
 * normal popup handling. Each setSelection call reports the resulting selection to the stored item
 * listener, even when the position did not change.
 */
package fi.obroren.issuing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import android.widget.Spinner;

public class IssuingSpinner extends Spinner {
    public View.OnClickListener clickListener;
    public AdapterView.OnItemSelectedListener itemSelectedListener;

    public IssuingSpinner(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public final boolean performClick() {
        // A click listener must be set before any click, because it is called without a null
        // check. The method returns false whatever the base call returns.
        clickListener.onClick(this);
        super.performClick();
        return false;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // The base class never sees this listener, so it fires only from the two setSelection
        // overrides below.
        this.itemSelectedListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // AdapterView rejects setOnClickListener, so the listener is kept here and used only by
        // performClick.
        this.clickListener = l;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Fires only when the requested position is reported as selected afterwards. Example:
        // setSelection(2) while item 2 is already chosen still calls onItemSelected with position
        // 2.
        if (position == getSelectedItemPosition()) {
            if (this.itemSelectedListener != null)
                this.itemSelectedListener.onItemSelected(this, getSelectedView(),
                        position, getSelectedItemId());
        }
    }

    @Override
    public final void setSelection(int position, boolean animated) {
        super.setSelection(position, animated);
        // Same reporting rule as setSelection(int), with the animated flag passed through to the
        // base class.
        if (position == getSelectedItemPosition()) {
            if (this.itemSelectedListener != null)
                this.itemSelectedListener.onItemSelected(this, getSelectedView(),
                        position, getSelectedItemId());
        }
    }
}
