/*
 * Drives the reference editor against the stub server, reached both from the purchases list and
 * from purchase details, after logging in the stub user and opening the list. edit waits until the
 * cost centre, project and previous-reference lists have loaded, and pick stands in for a
 * drop-down tap by setting the text and calling the item listener. Results go back to the list or
 * the details screen through receiveResult. The stored record is then read from the stub data, and
 * Steps.sent checks the request log for what was or was not posted.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import fi.obroren.issuing.EditReference;
import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.issuing.widget.IssuingAutoCompleTextView;
import fi.sbusiness.mobiili.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.Steps;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditReferenceTest {

    private PurchasesIssuing list;
    private Intent opened;

    @Before
    public void setUp() {
        Steps.logIn("matti", "p-matti");
        // Shop.purchases opens the list from an empty intent; rows are then found by their
        // purchase id.
        list = Shop.purchases(new Intent());
    }

    /** The editor as the "add information" link of the purchase's row opens it, with its lists loaded. */
    private EditReference editFromList(String id) {
        Shop.row(list, id).findViewById(R.id.purchase_command_holder).performClick();
        // The launched intent is kept, so the editor's result can later be delivered to the list
        // for that same launch.
        opened = Steps.started(list, EditReference.class);
        return edit(opened);
    }

    private static EditReference edit(Intent intent) {
        EditReference edit = Robolectric.buildActivity(EditReference.class, intent).setup().get();
        // The three lists arrive on separate requests; acting before all are loaded would leave a
        // drop-down or the previous references empty.
        Steps.waitFor(() -> !edit.costCentreList.isEmpty() && !edit.projectList.isEmpty() && !edit.previousReferences.isEmpty());
        return edit;
    }

    /** Picks the item with this label from the field's drop-down, as a tap on it does. */
    private static void pick(IssuingAutoCompleTextView field, String label) {
        field.setText(label);
        // The listener is called with a null parent and position 0, so it has to resolve the
        // choice from the field's text.
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
    }

    private static PurchaseDetailsIssuing details(Intent intent) {
        PurchaseDetailsIssuing details = Robolectric.buildActivity(PurchaseDetailsIssuing.class, intent).setup().get();
        // Details fill in after their request; while the place of business is empty, the reply has
        // not arrived.
        Steps.waitFor(() -> !text(details, R.id.place_of_business).isEmpty());
        return details;
    }

    @Test
    public void aReferenceCostCentreAndProjectSavedShowInTheListAndDetailsAndOnTheServer() {
        EditReference edit = editFromList("a-matti-1-02");
        assertEquals("Kulma Tuusula", text(edit, R.id.place_of_business));
        // The editor opens with the stored cost centre and project already shown as their labels.
        assertEquals("100-Myynti", edit.costCentreField.getText().toString());
        assertEquals("P-01-Asiakasprojekti A", edit.projectField.getText().toString());
        ((EditText) edit.findViewById(R.id.reference_text)).setText("Messut Tampere");
        pick(edit.costCentreField, "200-Huolto");
        pick(edit.projectField, "P-02-Asiakasprojekti B");
        edit.findViewById(R.id.save_reference).performClick();
        // The new reference template is posted on its own task just as the screen finishes.
        Steps.waitFor(() -> edit.isFinishing() && Steps.sent("POST /api/referenceTemplate "));
        // RESULT_OK, together with the result intent, is what the list receives below to update
        // the row.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        JsonObject stored = StubServer.find("authorizations", "AuthorizationId", "a-matti-1-02");
        assertEquals("Messut Tampere", stored.get("CardUserReference").getAsString());
        // The stub stores the chosen items' tokens rather than their labels: 200-Huolto becomes
        // cc-200, and P-02 becomes pc-02.
        assertEquals("cc-200", stored.get("CostCentreToken").getAsString());
        assertEquals("pc-02", stored.get("ProjectCodeToken").getAsString());
        assertTrue(Steps.sent("POST /api/referenceTemplate {\"CardId\":\"c-matti-1\",\"ReferenceTemplate\":\"Messut Tampere\"}"));

        // The result goes back to the list as if the editor had returned, and the row's command
        // then reads edit information.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        LinearLayout row = Shop.row(list, "a-matti-1-02");
        assertEquals(list.getString(R.string.aa_edit_information), ((TextView) row.findViewById(R.id.purchase_command)).getText().toString());
        row.performClick();
        PurchaseDetailsIssuing details = details(Steps.started(list, PurchaseDetailsIssuing.class));
        assertEquals("Messut Tampere", text(details, R.id.referenceText));
        assertEquals("200-Huolto", text(details, R.id.costCentreText));
        assertEquals("P-02-Asiakasprojekti B", text(details, R.id.projectText));
    }

    @Test
    public void aTransactionWithoutReferenceIsEditedFromItsDetails() {
        // A transaction row opens details; the editor is reached from there, so its result goes
        // back to the details screen and not the list.
        Shop.row(list, "t-matti-1-03").performClick();
        PurchaseDetailsIssuing details = details(Steps.started(list, PurchaseDetailsIssuing.class));
        details.findViewById(R.id.edit_reference).performClick();
        Intent intent = Steps.started(details, EditReference.class);
        EditReference edit = edit(intent);
        // With no stored reference, the field starts empty.
        assertEquals("", text(edit, R.id.reference_text));
        ((EditText) edit.findViewById(R.id.reference_text)).setText("Majoitus");
        pick(edit.costCentreField, "300-Hallinto");
        edit.findViewById(R.id.save_reference).performClick();
        Steps.waitFor(edit::isFinishing);

        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Majoitus", text(details, R.id.referenceText));
        assertEquals("300-Hallinto", text(details, R.id.costCentreText));
        JsonObject stored = StubServer.find("transactions", "Id", "t-matti-1-03");
        assertEquals("Majoitus", stored.get("CustomerReference").getAsString());
        // The transaction record keeps the reference as CustomerReference, whereas the
        // authorization record keeps it as CardUserReference.
        assertEquals("cc-300", stored.get("CostCentreToken").getAsString());
    }

    @Test
    public void whatTheScreenRefusesIsRefusedWithItsMessage() {
        EditReference edit = editFromList("a-matti-1-02");
        EditText reference = (EditText) edit.findViewById(R.id.reference_text);
        // Forty characters are typed, and the field must keep only as many as the
        // aa_authorization_reference_length resource allows.
        reference.setText("1234567890123456789012345678901234567890");
        assertEquals(edit.getResources().getInteger(R.integer.aa_authorization_reference_length), reference.getText().length());
        edit.costCentreField.setText("");
        edit.projectField.setText("Ei tällaista");
        // An empty cost centre and a project matching no item must both block the save.
        edit.findViewById(R.id.save_reference).performClick();

        // The empty field's "mandatory" error gives way to the one of its selection that no longer matches.
        assertEquals(edit.getString(R.string.aa_error_title), edit.costCentreField.getError().toString());
        assertEquals(edit.getString(R.string.aa_error_title), edit.projectField.getError().toString());
        assertFalse(edit.isFinishing());
        // The screen stays open and nothing is posted for the authorization.
        assertFalse(Steps.sent("POST /api/authorization/mobile/a-matti-1-02/"));
    }

    @Test
    public void theDropDownsKeepTheirItemsWhenTheScreenIsRecreated() {
        Shop.row(list, "a-matti-1-02").findViewById(R.id.purchase_command_holder).performClick();
        Intent intent = Steps.started(list, EditReference.class);
        // The first controller loads both lists fully before it is recreated; a pick on the new
        // instance must still resolve to its token.
        ActivityController<EditReference> loaded = Robolectric.buildActivity(EditReference.class, intent).setup();
        Steps.waitFor(() -> !loaded.get().costCentreList.isEmpty() && !loaded.get().projectList.isEmpty());
        EditReference again = loaded.recreate().get();
        pick(again.costCentreField, "200-Huolto");
        assertEquals("cc-200", again.selectedCostCentre.Token);

        // Recreated while both lists are still on their way.
        ActivityController<EditReference> loading;
        // The screen is built and recreated inside a block synchronized on StubServer.class. The
        // wait then asks for more than one item in each adapter, so the lists reach the recreated
        // screen after it exists.
        synchronized (StubServer.class) {
            loading = Robolectric.buildActivity(EditReference.class, intent).setup().recreate();
        }
        Steps.waitFor(() -> loading.get().costCentreAdapter.getItems().size() > 1 && loading.get().projectAdapter.getItems().size() > 1);
        pick(loading.get().projectField, "P-02-Asiakasprojekti B");
        assertEquals("pc-02", loading.get().selectedProjectCode.Token);
    }

    @Test
    public void aPreviousReferenceCanBePicked() {
        EditReference edit = editFromList("a-matti-1-02");
        View previous = edit.findViewById(R.id.previous_references_view);
        edit.findViewById(R.id.previous_references).performClick();
        assertEquals(View.VISIBLE, previous.getVisibility());
        LinearLayout holder = (LinearLayout) edit.findViewById(R.id.reference_holder);
        // The holder has three children, and the second one's text is the previous reference used
        // here.
        assertEquals(3, holder.getChildCount());
        TextView line = (TextView) holder.getChildAt(1).findViewById(R.id.previous_reference_text);
        assertEquals("Koulutus Tampere", line.getText().toString());
        // Clicking a previous reference copies it into the field and hides the list of previous
        // references.
        holder.getChildAt(1).performClick();
        assertEquals("Koulutus Tampere", text(edit, R.id.reference_text));
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void cancelLeavesEverythingAsItWas() {
        EditReference edit = editFromList("a-matti-1-02");
        ((EditText) edit.findViewById(R.id.reference_text)).setText("Ei tallenneta");
        pick(edit.costCentreField, "200-Huolto");
        // Cancel must finish with RESULT_CANCELED and post to neither authorization path, and the
        // stored record keeps no reference and no cost centre token.
        edit.findViewById(R.id.cancel_reference).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertFalse(Steps.sent("POST /api/authorization/mobile/a-matti-1-02/"));
        assertFalse(Steps.sent("POST /api/authorization/a-matti-1-02/reference"));
        JsonObject stored = StubServer.find("authorizations", "AuthorizationId", "a-matti-1-02");
        // A missing key and a JSON null both count as no reference.
        assertTrue(stored.get("CardUserReference") == null || stored.get("CardUserReference").isJsonNull());
        assertNull(stored.get("CostCentreToken"));
    }
}
