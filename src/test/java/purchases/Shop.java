/*
 * Steps the purchase tests share: starting the list and waiting for its rows, finding a card page
 * and its container, and finding the row of a given purchase id on page 0.
 */
package purchases;

import static support.Steps.waitFor;

import android.content.Intent;
import android.widget.LinearLayout;

import fi.obroren.issuing.PurchasesCardScrollView;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.model.Purchase;
import fi.sbusiness.mobiili.release.R;

import org.robolectric.Robolectric;

/** Steps the purchase tests share: the purchase list and its rows. */
final class Shop {

    private Shop() {
    }

    /** The purchase list, started with the given intent, once its first page shows rows. */
    static PurchasesIssuing purchases(Intent intent) {
        PurchasesIssuing list = Robolectric.buildActivity(PurchasesIssuing.class, intent).setup().get();
        // More than one child means rows are in, since child 0 is the loading panel, which shows
        // alone while a page loads.
        waitFor(() -> list.layouts != null && container(list, 0).getChildCount() > 1);
        return list;
    }

    static LinearLayout container(PurchasesIssuing list, int page) {
        return (LinearLayout) page(list, page).findViewById(R.id.purchase_container);
    }

    static PurchasesCardScrollView page(PurchasesIssuing list, int page) {
        return list.layouts[page].getPurchasesCardScrollView();
    }

    /** The row of the purchase with this authorization or transaction id on the first page. */
    static LinearLayout row(PurchasesIssuing list, String id) {
        // The purchases array and the container's children share an order, offset by the loading
        // panel at child 0, so a match at index i is child i + 1.
        Purchase[] purchases = page(list, 0).purchases;
        for (int i = 0; i < purchases.length; i++) {
            if (id.equals(purchases[i].getAuthorizationId()) || id.equals(purchases[i].getTransactionId())) {
                return (LinearLayout) container(list, 0).getChildAt(i + 1);
            }
        }
        // An unknown id fails the test with the id as the message instead of returning null.
        throw new AssertionError(id);
    }
}
