/*
 * A SwipeRefreshLayout that lets the refresh gesture start only while its purchases scroll view is
 * at the top.
 */
package fi.obroren.issuing;

import android.content.Context;
import android.util.AttributeSet;

import fi.sbusiness.mobiili.release.R;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PurchasesSwipeRefreshLayout extends SwipeRefreshLayout {
    @Override
    public final boolean canChildScrollUp() {
        // Without the scroll view nothing can scroll, so a pull may refresh; any upward scroll
        // offset blocks it.
        PurchasesCardScrollView scrollView = (PurchasesCardScrollView) findViewById(R.id.scroll_view);
        if (scrollView == null) {
            return false;
        }

        return scrollView.getScrollY() > 0;
    }

    public PurchasesSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PurchasesCardScrollView getPurchasesCardScrollView() {
        return (PurchasesCardScrollView) findViewById(R.id.scroll_view);
    }
}
