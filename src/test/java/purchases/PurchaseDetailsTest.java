/*
 * Checks the purchase details screen as it is reached from the purchase list. Each test logs in,
 * opens the list, taps a row and builds the details activity from the intent the list started. The
 * tests cover what an authorization and a transaction show, a billed purchase that refuses edits,
 * an account saved from a line dialog and read back on a new screen, a screen recreated before its
 * data came, and an unknown authorization id that finishes the screen with a reason. Details load
 * asynchronously, so every check first waits until the place of business text is filled.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.issuing.PurchasesIssuing;
import fi.sbusiness.mobiili.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDetailsTest {

    private PurchasesIssuing list;

    @Before
    public void setUp() {
        Steps.logIn("matti", "p-matti");
        // Shop.purchases returns only once the first page has rows, so the taps in each test never
        // meet the loading panel alone.
        list = Shop.purchases(new Intent());
    }

    /** Taps the purchase's row in the list and opens the details screen it asks for. */
    private PurchaseDetailsIssuing open(String id) {
        Shop.row(list, id).performClick();
        Intent intent = Steps.started(list, PurchaseDetailsIssuing.class);
        PurchaseDetailsIssuing details = Robolectric.buildActivity(PurchaseDetailsIssuing.class, intent).setup().get();
        // The details fetch completes after setup, and the filled place of business is taken as
        // the sign that it has landed; reading fields earlier would give empty text.
        Steps.waitFor(() -> !text(details, R.id.place_of_business).isEmpty());
        return details;
    }

    @Test
    public void aScreenRecreatedBeforeItsPurchaseCameFetchesItAgain() {
        // Runs once for an authorization id and once for a transaction id, because rows are
        // matched by either kind of id.
        for (String id : new String[] {"a-matti-1-01", "t-matti-1-02"}) {
            Shop.row(list, id).performClick();
            Intent intent = Steps.started(list, PurchaseDetailsIssuing.class);
            ActivityController<PurchaseDetailsIssuing> screen;
            // Any stub code that synchronizes on StubServer.class waits until both setup and
            // recreate are done, so the recreated screen is the one that has to fetch the purchase
            // again.
            synchronized (StubServer.class) {
                screen = Robolectric.buildActivity(PurchaseDetailsIssuing.class, intent).setup().recreate();
            }
            Steps.waitFor(() -> !text(screen.get(), R.id.place_of_business).isEmpty());
            // OPENED_ROW is the index the list put in the intent; the screen must show the same
            // place of business as that entry of page 0's purchases.
            assertEquals(Shop.page(list, 0).purchases[intent.getIntExtra("OPENED_ROW", -1)].getPlaceOfBusiness(),
                    text(screen.get(), R.id.place_of_business));
        }
    }

    /**
     * The container that the details screen fills with one view per purchase line.
     */
    private static LinearLayout lines(Activity details) {
        return (LinearLayout) details.findViewById(R.id.purchase_container);
    }

    @Test
    public void anAuthorizationAndATransactionOpenTheirDetails() {
        PurchaseDetailsIssuing authorization = open("a-matti-1-01");
        assertEquals("Tuuli Kamppi", text(authorization, R.id.place_of_business));
        // Only the date is fixed; hour and minute are matched as any two digits each.
        assertTrue(text(authorization, R.id.purchase_date).matches("28\\.11\\.2026 klo \\d\\d:\\d\\d"));
        assertEquals("61.67", text(authorization, R.id.total_amount));
        assertEquals("Asiakaskäynti 1", text(authorization, R.id.referenceText));
        // An authorization hides both the cost centre and the VAT block, while its edit button
        // still carries the edit label.
        assertEquals(View.GONE, authorization.findViewById(R.id.costCentreText).getVisibility());
        assertEquals(View.GONE, authorization.findViewById(R.id.vat_info).getVisibility());
        assertEquals(authorization.getString(R.string.aa_edit_information), text(authorization, R.id.edit_reference));

        PurchaseDetailsIssuing transaction = open("t-matti-1-02");
        assertEquals("Stockmann Helsinki", text(transaction, R.id.place_of_business));
        assertEquals("Projekti 2", text(transaction, R.id.referenceText));
        // This transaction has two purchase lines, and the first names its product and the account
        // already set for it.
        assertEquals(2, lines(transaction).getChildCount());
        View line = lines(transaction).getChildAt(0);
        assertEquals("Bensiini 95E10", ((TextView) line.findViewById(R.id.receipt_line_title)).getText().toString());
        assertEquals("Tili: Matkakulut (4200)", ((TextView) line.findViewById(R.id.product_account)).getText().toString());
        assertEquals(View.VISIBLE, transaction.findViewById(R.id.vat_info).getVisibility());
        // VAT 17.51 and the amount without VAT 68.66 add up to 86.17.
        assertEquals("17.51", text(transaction, R.id.vat_amount));
        assertEquals("68.66", text(transaction, R.id.total_without_vat_amount));
    }

    @Test
    public void aBilledPurchaseCannotBeEdited() {
        // A billed purchase is checked in the list first: its row shows the billed marker with no
        // commands, and a tap on its amount starts no edit screen.
        LinearLayout row = Shop.row(list, "t-matti-1-06");
        assertEquals(View.VISIBLE, row.findViewById(R.id.purchase_billed).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.purchase_command_holder).getVisibility());
        row.findViewById(R.id.purchase_amount_holder).performClick();
        assertNull(Steps.started(list, fi.obroren.issuing.EditReference.class));

        // On the details screen the edit button only reads as billed and has no click listener,
        // and a tap on a line opens no account dialog.
        PurchaseDetailsIssuing details = open("t-matti-1-06");
        Button edit = (Button) details.findViewById(R.id.edit_reference);
        assertEquals(details.getString(R.string.aa_purchase_billed), edit.getText().toString());
        assertNull(shadowOf(edit).getOnClickListener());
        lines(details).getChildAt(0).performClick();
        assertNull(details.findViewById(R.id.account_map_dialog_layout));
    }

    @Test
    public void anAccountAssignedToALineIsSavedAndShownAgainAfterReopening() {
        // The first line of this purchase starts with no declared account, so the value shown
        // afterwards can only come from the save.
        PurchaseDetailsIssuing details = open("t-matti-1-01");
        View line = lines(details).getChildAt(0);
        assertEquals(details.getString(R.string.aa_account_not_declared), ((TextView) line.findViewById(R.id.product_account)).getText().toString());
        line.performClick();
        assertNotNull(details.findViewById(R.id.account_map_dialog_layout));
        ((Spinner) details.findViewById(R.id.account_spinner_box)).setSelection(1);
        details.findViewById(R.id.account_map_save_button).performClick();
        // Saving closes the dialog at once, while the update request completes later.
        assertNull(details.findViewById(R.id.account_map_dialog_layout));

        // The line is read only after updatingAccounts drops back to false.
        Steps.waitFor(() -> !details.updatingAccounts);
        String shown = "Tili: Matkakulut (4200)";
        assertEquals(shown, ((TextView) lines(details).getChildAt(0).findViewById(R.id.product_account)).getText().toString());
        assertTrue(Steps.sent("POST /api/transaction/mobile/updateaccount"));

        // A new details instance fetches the purchase afresh, so the account it shows does not
        // come from the first screen's views.
        PurchaseDetailsIssuing again = open("t-matti-1-01");
        assertEquals(shown, ((TextView) lines(again).getChildAt(0).findViewById(R.id.product_account)).getText().toString());
    }

    @Test
    public void anAuthorizationThatCannotBeFoundSendsTheListBackToRebuild() {
        // a-none matches no purchase.
        Intent intent = new Intent().putExtra("AUTHORIZATION_ID", "a-none").putExtra("TRANSACTION_ID", "");
        PurchaseDetailsIssuing details = Robolectric.buildActivity(PurchaseDetailsIssuing.class, intent).setup().get();
        // The screen finishes on its own after the failed lookup, so the test waits for that.
        Steps.waitFor(details::isFinishing);
        // The caller gets RESULT_CANCELED with REASON set to BadAuthorizationId, which is what the
        // list receives to act on.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        assertEquals("BadAuthorizationId", shadowOf(details).getResultIntent().getStringExtra("REASON"));
    }
}
