package fi.obroren.issuing.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

@SuppressLint("AppCompatCustomView")
public class IssuingAutoCompleTextView extends AutoCompleteTextView {


    public IssuingAutoCompleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Filters the hints with the current text whenever the field gains focus.
     * @param focused whether or not the text field gained focus.
     * @param direction the direction focus came from to this view.
     * @param previouslyFocusedRect the rectangle of the view that had focus
     * before (in the coordinate system of this view).
     */
    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Without a filterable adapter there is nothing to filter, so the call is skipped.
        if (focused && getFilter() != null) {
            performFiltering(this.getText(), 0);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Tapping a focused field filters with an empty query, which lists every item whatever has
        // been typed, then opens the drop-down.
        if(hasFocus()){
            performFiltering("", 0);
            showDropDown();
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final boolean enoughToFilter() {
        // Always true, so filtering and the drop-down work with zero characters typed, regardless
        // of the threshold.
        return true;
    }
}
