/*
 * Handles pull to refresh on one card page of the purchases screen.
 */
package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.issuing.PurchasesSwipeRefreshLayout;

/**
 * Pull to refresh on one card page: stops the refresh indicator and reloads that page's purchases.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final PurchasesIssuing activity;
    public final ViewPager viewPager;
    public final PurchasesSwipeRefreshLayout layout;

    public RefreshListener(PurchasesIssuing activity, ViewPager viewPager, PurchasesSwipeRefreshLayout layout) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.layout = layout;
    }

    @Override
    public void onRefresh() {
        // The indicator is stopped at once rather than when the reload finishes.
        layout.setRefreshing(false);
        // Only the scroll view inside this page's layout is reloaded, so the other card pages are
        // left as they are.
        layout.getPurchasesCardScrollView().reloadPurchases();
    }
}
