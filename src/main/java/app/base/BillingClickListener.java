/*
 * Opens reference editing for a purchase row when clicked, passing the card currently shown in the
 * card scroll view. Both mode values run the same steps, and a purchase that is already billed is
 * left alone, so the click then does nothing.
 */
package app.base;

import android.view.View;

import fi.obroren.issuing.PurchasesCardScrollView;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.model.Card;
import fi.obroren.model.Purchase;

public final class BillingClickListener implements android.view.View.OnClickListener {
    public final PurchasesCardScrollView cardScrollView;
    public final PurchasesIssuing activity;
    public final Purchase purchase;
    public final int mode;

    public BillingClickListener(int mode, PurchasesCardScrollView cardScrollView, PurchasesIssuing activity, Purchase purchase) {
        this.mode = mode;
        this.cardScrollView = cardScrollView;
        this.purchase = purchase;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                Purchase purchase = this.purchase;
                if (!purchase.getIsBilled()) {
                    // The card is read from the scroll view at click time, not at construction, so
                    // it is whichever card is shown then.
                    Card card = this.cardScrollView.card;
                    this.activity.startEditReference(card, purchase);
                }

                return;
            default:
                Purchase purchase1 = this.purchase;
                if (!purchase1.getIsBilled()) {
                    Card card = this.cardScrollView.card;
                    this.activity.startEditReference(card, purchase1);
                }

                return;
        }

    }
}
