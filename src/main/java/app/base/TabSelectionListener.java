/*
 * Keeps the purchase screen's tab bar in step with the ViewPager. On each page change it stores
 * the position in the activity and moves tab views between two LinearLayouts, tab_bar_left and
 * tab_bar_right. Tabs before the selected one end up in the left bar in page order; the selected
 * tab and those after it sit in the right bar in reverse order, so the selected tab is its last
 * child. Only the selected tab is stretched to full width with its title visible, and the tabs
 * this call visits wrap their content.
 */
package app.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.obroren.issuing.PurchasesIssuing;
import fi.sbusiness.mobiili.release.R;
import androidx.viewpager.widget.ViewPager;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public final class TabSelectionListener extends ViewPager.SimpleOnPageChangeListener {
    public final PurchasesIssuing activity;

    public TabSelectionListener(PurchasesIssuing activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so the purchase details click can pass the open tab along.
        activity.selectedIndex = position;
        LinearLayout tabBarLeft = (LinearLayout) this.activity.findViewById(R.id.tab_bar_left);
        LinearLayout tabBarRight = (LinearLayout) this.activity.findViewById(R.id.tab_bar_right);
        int leftCount = tabBarLeft.getChildCount();
        int rightCount = tabBarRight.getChildCount();
        int i = 0;
        LinearLayout tabHolder;
        LinearLayout tabTitleHolder;
        TextView tabTitle;
        // The selected page is in the left bar: every right tab is collapsed first, then the left
        // bar hands the selected tab and all after it to the right bar.
        if (position < leftCount) {
            while (i < rightCount) {
                tabHolder = (LinearLayout) tabBarRight.getChildAt(i);
                tabTitleHolder = (LinearLayout) tabHolder.findViewById(R.id.tab_title_holder);
                // Only the selected tab stretches and shows its title.
                tabHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                tabTitle = (TextView) tabHolder.findViewById(R.id.tab_title);
                tabTitle.setVisibility(View.GONE);
                ++i;
            }

            // Walking from the end keeps the indices of unvisited children valid after removeView,
            // and appending in falling page order keeps the right bar reversed. With pages 0 to 4,
            // left [0,1,2,3] and right [4], choosing 1 moves 3, then 2, then 1, giving left [0]
            // and right [4,3,2,1] with 1 stretched.
            for (i = leftCount - 1; i >= 0; --i) {
                tabHolder = (LinearLayout) tabBarLeft.getChildAt(i);
                tabTitleHolder = (LinearLayout) tabHolder.findViewById(R.id.tab_title_holder);
                tabTitle = (TextView) tabHolder.findViewById(R.id.tab_title);
                if (i > position) {
                    tabBarLeft.removeView(tabHolder);
                    tabBarRight.addView(tabHolder);
                    tabHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitle.setVisibility(View.GONE);
                } else if (i == position) {
                    tabBarLeft.removeView(tabHolder);
                    tabBarRight.addView(tabHolder);
                    tabHolder.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    tabTitle.setVisibility(View.VISIBLE);
                } else {
                    tabHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitle.setVisibility(View.GONE);
                }
            }
        } else {
            // The selected page is in the right bar: tabs staying on the left only get wrap-size
            // layouts, and their title visibility is left as it is.
            for (i = 0; i < leftCount; ++i) {
                tabHolder = (LinearLayout) tabBarLeft.getChildAt(i);
                tabTitleHolder = (LinearLayout) tabHolder.findViewById(R.id.tab_title_holder);
                tabHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            }

            // Walking the reversed right bar from its end visits pages in rising order, so each
            // tab before the selection is appended to the left bar in page order.
            for (i = rightCount - 1; i >= 0; --i) {
                tabHolder = (LinearLayout) tabBarRight.getChildAt(i);
                tabTitleHolder = (LinearLayout) tabHolder.findViewById(R.id.tab_title_holder);
                tabTitle = (TextView) tabHolder.findViewById(R.id.tab_title);
                // Converts a child position in the reversed right bar to its page number: with 2
                // left and 3 right children, child 0 is page 4 and child 2 is page 2.
                int index = leftCount + rightCount - 1 - i;
                if (index < position) {
                    tabBarRight.removeView(tabHolder);
                    tabBarLeft.addView(tabHolder);
                    tabHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitle.setVisibility(View.GONE);
                } else if (index == position) {
                    tabHolder.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    tabTitle.setVisibility(View.VISIBLE);
                } else {
                    tabHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitleHolder.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                    tabTitle.setVisibility(View.GONE);
                }
            }
        }

    }
}
