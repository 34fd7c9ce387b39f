/*
 * Exercises the purchase list screen against the stub server. The tests cover card pages, the
 * first-load size and load-more, pull to refresh, a result delivered to a recreated list, the
 * no-cards placeholder, opening at a given card, and opening details straight from a push. Rows
 * are counted in page 0's container, where child 0 is a loading panel, so 22 children mean 20
 * purchases plus a more row.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.Steps.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.issuing.PurchasesSwipeRefreshLayout;
import fi.sbusiness.mobiili.release.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    @Test
    public void aCardWithMoreThanTwentyPurchasesShowsTwentyNewestFirstThenTheRest() {
        Steps.logIn("matti", "p-matti");
        PurchasesIssuing list = Shop.purchases(new Intent());
        // There is one pager page and one tab view per card, which makes three for matti.
        assertEquals(3, list.pagerAdapter.getCount());
        assertEquals(3, ((LinearLayout) list.findViewById(R.id.tab_bar_right)).getChildCount());
        View page = Shop.page(list, 0);
        assertEquals("MATTI MEIKALAINEN", text(page, R.id.purchases_user_info_title));
        // The balance figures arrive separately from the rows, so they get their own wait; 1523,40
        // disposable plus 1476,60 used comes to 3000,00.
        Steps.waitFor(() -> !text(page, R.id.purchases_disposable_amount).isEmpty());
        assertEquals("1523,40", text(page, R.id.purchases_disposable_amount));
        assertEquals("1476,60", text(page, R.id.purchases_used_amount));

        LinearLayout rows = Shop.container(list, 0);
        // The loading panel, 20 purchases (12 authorizations, then the newest transactions) and "more".
        assertEquals(22, rows.getChildCount());
        // Child 1 is the first purchase; child 13 follows the twelve authorizations at 1 to 12, so
        // it is the newest transaction.
        assertEquals("Tuuli Kamppi", text(rows.getChildAt(1), R.id.place_of_business));
        assertEquals("Vire Pasila", text(rows.getChildAt(13), R.id.place_of_business));
        // Child 21 is the more row. After its click the list holds 23 children, and the last one
        // is a further purchase.
        rows.getChildAt(21).performClick();
        assertEquals(23, rows.getChildCount());
        assertEquals("Lounasravintola Helmi", text(rows.getChildAt(22), R.id.place_of_business));
    }

    @Test
    public void pullToRefreshReloadsWithoutGrowingTheListAndStopsItsSpinner() throws Exception {
        Steps.logIn("matti", "p-matti");
        PurchasesIssuing list = Shop.purchases(new Intent());
        LinearLayout rows = Shop.container(list, 0);
        // Loads more first, so a refresh that appended instead of replacing would leave more than
        // 22 children.
        rows.getChildAt(21).performClick();
        assertEquals(23, rows.getChildCount());

        PurchasesSwipeRefreshLayout layout = list.layouts[0];
        // No swipe gesture is simulated: the private mListener field of SwipeRefreshLayout is read
        // by reflection, and its onRefresh is called directly.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // Set beforehand so the following assertion shows that the refresh handler turned the
        // spinner off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        assertFalse(layout.isRefreshing());
        // The refresh at once clears the rows down to the loading panel, and the reload then fills
        // them back to the first-load size.
        assertEquals(1, rows.getChildCount());
        Steps.waitFor(() -> rows.getChildCount() > 1);
        assertEquals(22, rows.getChildCount());
        assertEquals(22, Shop.page(list, 0).purchases.length);
    }

    @Test
    public void anEditReturnedToAListRecreatedAndStillLoadingIsLeftToTheReload() {
        Steps.logIn("matti", "p-matti");
        // Built directly rather than through Shop.purchases, so the controller stays at hand for
        // recreate.
        ActivityController<PurchasesIssuing> controller = Robolectric.buildActivity(PurchasesIssuing.class).setup();
        Steps.waitFor(() -> controller.get().layouts != null && Shop.container(controller.get(), 0).getChildCount() > 1);
        Shop.row(controller.get(), "a-matti-1-02").performClick();
        Intent opened = Steps.started(controller.get(), PurchaseDetailsIssuing.class);
        // Carries tab 0, the row index taken from the list's own details intent, and a new user
        // reference, Messut.
        Intent edited = new Intent().putExtra("OPENED_TAB", 0).putExtra("OPENED_ROW", opened.getIntExtra("OPENED_ROW", -1))
                .putExtra("CARD_USER_REFERENCE", "Messut");
        // Any stub code synchronized on StubServer.class waits while the list is recreated and
        // handed the result, so the result lands while the new list is still loading.
        synchronized (StubServer.class) {
            controller.recreate().get().onActivityResult(4, Activity.RESULT_OK, edited);
        }
        Steps.waitFor(() -> Shop.container(controller.get(), 0).getChildCount() > 1);
        // The reload decides the rows, and the page ends at the usual 22 children.
        assertEquals(22, Shop.container(controller.get(), 0).getChildCount());
    }

    @Test
    public void aPersonWithoutCardsSeesThePlaceholder() {
        // For anna the list ends at the placeholder, with no pages and no spinner.
        Steps.logIn("anna", "p-anna");
        PurchasesIssuing list = Robolectric.buildActivity(PurchasesIssuing.class).setup().get();
        View placeholder = list.findViewById(R.id.no_cards_placeholder);
        Steps.waitFor(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(0, list.pagerAdapter.getCount());
        assertEquals(View.GONE, list.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void openedFromCardDetailsTheCardsPageShows() {
        Steps.logIn("matti", "p-matti");
        PurchasesIssuing list = Shop.purchases(new Intent().putExtra("card_number", "5300 12** **** 2222"));
        // The card with that masked number is the second one, so pager item 1 is current and
        // selectedIndex agrees.
        assertEquals(1, list.viewPager.getCurrentItem());
        assertEquals(1, list.selectedIndex);
    }

    @Test
    public void aPushWithAnAuthorizationIdOpensItsDetailsDirectly() {
        Steps.logIn("matti", "p-matti");
        Intent push = new Intent().putExtra("FROM_PUSH_NOTIFICATION", true).putExtra("AUTHORIZATION_ID", "a-matti-1-03");
        PurchasesIssuing list = Robolectric.buildActivity(PurchasesIssuing.class, push).setup().get();
        // The list starts the details screen at once, passing on the authorization id and the push
        // flag.
        Intent details = Steps.started(list, PurchaseDetailsIssuing.class);
        assertNotNull(details);
        assertEquals("a-matti-1-03", details.getStringExtra("AUTHORIZATION_ID"));
        assertTrue(details.getBooleanExtra("FROM_PUSH_NOTIFICATION", false));

        PurchaseDetailsIssuing screen = Robolectric.buildActivity(PurchaseDetailsIssuing.class, details).setup().get();
        // The details screen built from that intent then loads the authorization like any other.
        Steps.waitFor(() -> !text(screen.getWindow().getDecorView(), R.id.place_of_business).isEmpty());
        assertEquals("Lounasravintola Helmi", text(screen.getWindow().getDecorView(), R.id.place_of_business));
    }
}
