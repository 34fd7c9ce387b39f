/*
 * Whenever a ViewPager page is selected, updates the home screen's centre header to show the title
 * followed by the selected page's 1-based number and the pager's page count.
 */
package app.base;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fi.obroren.issuing.HomeIssuing;
import fi.sbusiness.mobiili.release.R;

public final class HomePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final HomeIssuing home;
    public final ViewPager pager;

    public HomePageChangeListener(HomeIssuing home, ViewPager pager) {

        this.home = home;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {

        // The total is the adapter's page count. Example: position 0 with 3 pages gives "<title>
        // 1/3".
        String headerText = home.getString(R.string.aa_s_business) + " " + (position + 1) + "/" + pager.getAdapter().getCount();
        // The header view is looked up again on every change rather than kept in a field.
        TextView headerElement = ((TextView)home.findViewById(R.id.textHeaderCenter));
        headerElement.setText(headerText);
    }
}
