/*
 * Opens the purchase details screen for one purchase row, packing the purchase's fields and the
 * shown card's default project code and cost centre into the intent. The selected tab and row
 * index travel as OPENED_TAB and OPENED_ROW, and request code 4 marks the result when the details
 * screen returns.
 */
package app.base;

import android.content.Intent;
import android.view.View;

import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.issuing.PurchasesCardScrollView;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.model.Card;
import fi.obroren.model.Purchase;

public final class PurchaseDetailsClickListener implements android.view.View.OnClickListener {
    public final PurchasesCardScrollView cardScrollView;
    public final PurchasesIssuing activity;
    public final Purchase purchase;
    public final int row;

    public PurchaseDetailsClickListener(int row, PurchasesCardScrollView cardScrollView, PurchasesIssuing activity, Purchase purchase) {
        this.cardScrollView = cardScrollView;
        this.activity = activity;
        this.purchase = purchase;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // The card is read from the scroll view at click time and supplies the defaults sent next
        // to the purchase's own project code and cost centre.
        Card card = this.cardScrollView.card;
        Intent intent = new Intent(activity, PurchaseDetailsIssuing.class);
        intent.putExtra("CARD_ID", purchase.getCardId());
        intent.putExtra("PROJECT_CODE", purchase.getProjectCode());
        intent.putExtra("COST_CENTRE", purchase.getCostCentre());
        intent.putExtra("DEFAULT_PROJECT_CODE", card.getDefaultProjectCode());
        intent.putExtra("DEFEAULT_COST_CENTRE", card.getDefaultCostCentre());
        intent.putExtra("AUTHORIZATION_ID", purchase.getAuthorizationId());
        intent.putExtra("TRANSACTION_ID", purchase.getTransactionId());
        intent.putExtra("PLACE_OF_BUSINESS", purchase.getPlaceOfBusiness());
        intent.putExtra("AMOUNT", purchase.getAmount());
        // Sent as a long millisecond value taken from the purchase time.
        intent.putExtra("AUTHORIZATION_TIME", purchase.getPurchaseTime().getTime());
        intent.putExtra("CARD_USER_REFERENCE", purchase.getCardUserReference());
        // The tab index comes from selectedIndex, which TabSelectionListener keeps up to date as
        // pages change.
        intent.putExtra("OPENED_TAB", activity.selectedIndex);
        intent.putExtra("OPENED_ROW", row);
        activity.startActivityForResult(intent, 4);
    }
}
