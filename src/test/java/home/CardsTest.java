/*
 * Exercises the card screens end to end under Robolectric against StubServer: the home cards
 * button, the card list, card details with its temporary lock toggle, the PIN viewer and the CVV
 * screen. Each test signs in through Steps.signIn. Screens are opened either by building them
 * directly with open or by replaying intents that Steps.started captured from the previous screen.
 * Steps.waitFor polls until background loads finish. Some tests edit StubServer data in place and
 * reload to see the app follow the change. The PIN and CVV screens are reached by feeding a
 * RESULT_OK back for the PromptPin intent in place of entering a PIN.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import fi.obroren.issuing.CardDetailsIssuing;
import fi.obroren.issuing.CardSensitiveDataIssuing;
import fi.obroren.issuing.CardsIssuing;
import fi.obroren.model.Card;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.issuing.PromptPin;
import fi.obroren.issuing.pincodeviewer.PinCodeViewerActivity;
import fi.sbusiness.mobiili.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views are laid
     * out and listeners wired when this returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the details screen for a card keyed by its card_number extra, which the tests pass
     * either as a full or a masked number.
     */
    private static CardDetailsIssuing details(HomeIssuing home, String cardNumber) {
        return open(CardDetailsIssuing.class, new Intent(home, CardDetailsIssuing.class).putExtra("card_number", cardNumber));
    }

    @Test
    public void cardsButtonWithOneCardOpensItsDetails() {
        // pekka has a single card, so the cards button goes straight to the details screen instead
        // of the list.
        HomeIssuing home = Steps.signIn("pekka", "Salasana3");
        home.findViewById(R.id.home_cards_btn).performClick();
        // The loading indicator going to GONE marks the end of the card load that the button
        // started.
        Steps.waitFor(() -> home.findViewById(R.id.cards_loading_indicator).getVisibility() == View.GONE);

        // With a single card the full unmasked number is handed on, unlike the masked numbers the
        // list rows pass.
        Intent details = Steps.started(home, CardDetailsIssuing.class);
        assertEquals("5300561234567890", details.getStringExtra("card_number"));
    }

    @Test
    public void cardsButtonWithThreeCardsListsThemAndARowOpensItsDetails() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        // Keeps the current array reference so the wait below can tell when the app has replaced
        // it with a freshly loaded one.
        Card[] before = home.issuingApplication.getCards();
        home.findViewById(R.id.home_cards_btn).performClick();
        Steps.waitFor(() -> home.findViewById(R.id.cards_loading_indicator).getVisibility() == View.GONE);
        Intent list = Steps.started(home, CardsIssuing.class);
        // The button also reloads the cards; the list is opened once their funds are in.
        Steps.waitFor(() -> home.issuingApplication.getCards() != before && home.issuingApplication.getPendingRequests().isEmpty());

        // The captured intent is replayed to build the list screen, since Robolectric records
        // started activities but does not launch them.
        CardsIssuing cards = open(CardsIssuing.class, list);
        TableLayout table = cards.findViewById(R.id.issuing_cards_table);
        assertEquals(3, table.getChildCount());
        View first = table.getChildAt(0);
        assertEquals("MATTI MEIKALAINEN", text(first, R.id.card_name));
        assertEquals("Esimerkki Oy", text(first, R.id.card_company_name));
        // The expected text is built with String.format in the default locale, so the grouping and
        // decimal separators match however the app formats 1523.4 available of 3000.0.
        assertEquals("Käytettävissä " + String.format("%,.2f", 1523.4) + "/" + String.format("%,.2f", 3000.0) + " €",
                text(first, R.id.card_credit_disposable));
        // A BitmapDrawable shows that a bitmap was actually set on the row's card icon.
        assertTrue(((ImageView) first.findViewById(R.id.card_icon)).getDrawable() instanceof BitmapDrawable);
        // The second card's row shows the closed text in place of credit figures.
        assertEquals("Kortti suljettu", text(table.getChildAt(1), R.id.card_credit_disposable));

        table.getChildAt(2).performClick();
        Intent details = Steps.started(cards, CardDetailsIssuing.class);
        // Rows hand on the masked number, not the full one, as card_number.
        assertEquals("5300 12** **** 3333", details.getStringExtra("card_number"));

        // A permanently closed card shows as closed and offers no open/close toggle.
        CardDetailsIssuing closed = open(CardDetailsIssuing.class, details);
        assertEquals("Kortti suljettu", text(closed.getWindow().getDecorView(), R.id.card_details_credit_disposable_label));
        // INVISIBLE rather than GONE, so the lock button keeps its layout space while hidden.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.card_temporary_lock).getVisibility());
    }

    @Test
    public void aCardGoneFromTheListLosesItsRowAndItsCvvScreenCloses() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        // Keeps the controller rather than just the activity so the test can later drive pause and
        // resume to redraw the table.
        ActivityController<CardsIssuing> list = Robolectric.buildActivity(CardsIssuing.class).setup();
        TableLayout table = list.get().findViewById(R.id.issuing_cards_table);
        assertEquals(3, table.getChildCount());

        // Removing the card from the stub data only changes what the next request returns, so
        // loadCards is then called by hand to fetch the shorter list.
        StubServer.data().getAsJsonArray("cards").remove(StubServer.find("cards", "Id", "c-matti-3"));
        list.get().loadCards("");
        // Waits for both the shorter array and an empty pending-request queue so no follow-up
        // request is still in flight when the table is checked.
        Steps.waitFor(() -> home.issuingApplication.getCards().length == 2 && home.issuingApplication.getPendingRequests().isEmpty());
        // The table is checked only after a pause/resume cycle, which the test relies on to
        // rebuild the rows from the new card array.
        list.pause().resume();
        assertEquals(2, table.getChildCount());
        // Each row carries its masked number as its view tag; with card 3 gone, the second row is
        // card 2.
        assertEquals("5300 12** **** 2222", table.getChildAt(1).getTag());

        StubServer.data().getAsJsonArray("cards").remove(StubServer.find("cards", "Id", "c-matti-2"));
        StubServer.data().getAsJsonArray("cards").remove(StubServer.find("cards", "Id", "c-matti-1"));
        list.get().loadCards("");
        Steps.waitFor(() -> home.issuingApplication.getCards().length == 0);
        list.pause().resume();
        assertEquals(0, table.getChildCount());

        // The CVV screen is opened for a card that no longer exists and has to finish at once
        // instead of showing anything.
        Intent cvv = new Intent(home, CardSensitiveDataIssuing.class).putExtra("CARD_ID", "5300 12** **** 3333");
        assertTrue(open(CardSensitiveDataIssuing.class, cvv).isFinishing());
    }

    @Test
    public void cardDetailsShowTheCardAndClosingAndReopeningChangesThem() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        // Details are opened with the list's masked number; the screen shows its own differently
        // masked form.
        CardDetailsIssuing card = details(home, "5300 12** **** 1111");
        View root = card.getWindow().getDecorView();

        assertEquals("MATTI MEIKALAINEN", text(root, R.id.card_details_name));
        assertEquals("5300 **** **** 1111", text(root, R.id.card_details_number_value));
        assertEquals("1234567-8", text(root, R.id.card_details_business_id_value));
        assertEquals(String.format("%,.2f", 1476.6) + " €", text(root, R.id.card_details_credit_used));
        // 49 matches 1476.6 used against the 3000.0 limit shown on the first list row, 49.22
        // percent with the fraction dropped.
        assertEquals(49, ((ProgressBar) card.findViewById(R.id.progress_bar)).getProgress());
        // The company limit is shown as the raw double plus the currency sign, without the locale
        // grouping used for the amounts above.
        assertEquals("12000.0 €", text(root, R.id.available_limit_text));
        assertEquals("Käytettävissä", text(root, R.id.card_details_credit_disposable_label));

        card.findViewById(R.id.available_limit_help_button).performClick();
        Intent help = Steps.started(card, IssuingWebPage.class);
        assertEquals("https://issuing.example/ohjeet/yrityksen-raja", help.getStringExtra("WEB_URL"));

        confirmLockToggle(card);
        // The new label appears only after the toggle has gone through, so the test polls for it
        // rather than asserting right after the dialog.
        Steps.waitFor(() -> text(root, R.id.card_temporary_lock).equals("Avaa kortti"));
        assertEquals("Kortti suljettu", text(root, R.id.card_details_credit_disposable_label));
        // Also checks the stub's stored card, so the close reached the server and not just the
        // screen.
        assertTrue(stub.StubServer.find("cards", "Id", "c-matti-1").get("IsTemporarilyClosed").getAsBoolean());

        confirmLockToggle(card);
        Steps.waitFor(() -> text(root, R.id.card_temporary_lock).equals("Sulje kortti väliaikaisesti"));
        assertEquals("Käytettävissä", text(root, R.id.card_details_credit_disposable_label));
        assertEquals(2, ((ViewGroup) card.findViewById(R.id.card_company_available_limit)).getChildCount());
    }

    /**
     * Clicks the lock button, waits for its confirmation dialog, confirms it, then resets
     * ShadowAlertDialog so the next call waits for a new dialog instead of finding this one still
     * registered.
     */
    private static void confirmLockToggle(CardDetailsIssuing card) {
        card.findViewById(R.id.card_temporary_lock).performClick();
        Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    @Test
    public void pinShowsOnlyWhileTheButtonIsHeld() {
        HomeIssuing home = Steps.signIn("matti", "Salasana1");
        CardDetailsIssuing card = details(home, "5300 12** **** 1111");

        card.findViewById(R.id.show_card_pin_btn).performClick();
        // The PIN button first opens PromptPin with the card id; feeding back RESULT_OK with the
        // same CARD_ID is what lets the card screen start the PIN viewer.
        Intent gate = Steps.started(card, PromptPin.class);
        assertEquals("c-matti-1", gate.getStringExtra("CARD_ID"));
        shadowOf(card).receiveResult(gate, Activity.RESULT_OK, new Intent().putExtra("CARD_ID", "c-matti-1"));
        PinCodeViewerActivity pin = open(PinCodeViewerActivity.class, Steps.started(card, PinCodeViewerActivity.class));

        // The reveal button becomes visible only once the PIN is ready; until it is pressed, each
        // slot shows a mask character.
        Steps.waitFor(() -> pin.revealButton.getVisibility() == View.VISIBLE);
        assertEquals("*", pin.pinSlot0.getText().toString());
        // Press and release are sent as raw touch events because the viewer reacts to touch down
        // and up, not to clicks.
        touch(pin.revealButton, MotionEvent.ACTION_DOWN);
        assertEquals("1234", "" + pin.pinSlot0.getText() + pin.pinSlot1.getText() + pin.pinSlot2.getText() + pin.pinSlot3.getText());
        touch(pin.revealButton, MotionEvent.ACTION_UP);
        assertEquals("****", "" + pin.pinSlot0.getText() + pin.pinSlot1.getText() + pin.pinSlot2.getText() + pin.pinSlot3.getText());
    }

    /**
     * Builds a MotionEvent at the view's origin, using the current uptime for both down time and
     * event time, and dispatches it straight to the view.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0f, 0f, 0));
    }

    @Test
    public void cvvScreenShowsTheCvvAndCopiesTheNumber() {
        HomeIssuing home = Steps.signIn("pekka", "Salasana3");
        CardDetailsIssuing card = details(home, "5300561234567890");

        card.findViewById(R.id.show_card_cvv_btn).performClick();
        Intent gate = Steps.started(card, PromptPin.class);
        // An empty result intent is enough for the CVV path; unlike the PIN viewer, no CARD_ID is
        // handed back.
        shadowOf(card).receiveResult(gate, Activity.RESULT_OK, new Intent());
        CardSensitiveDataIssuing data = open(CardSensitiveDataIssuing.class, Steps.started(card, CardSensitiveDataIssuing.class));

        Steps.waitFor(() -> text(data.getWindow().getDecorView(), R.id.card_cvv_value).equals("975"));
        // The number is shown in groups of four with a trailing space, while the copy button puts
        // only the digits on the clipboard.
        assertEquals("5300 5612 3456 7890 ", text(data.getWindow().getDecorView(), R.id.card_number_value));
        assertEquals("06/2029", text(data.getWindow().getDecorView(), R.id.card_valid_until_value));

        data.findViewById(R.id.copy_card_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) data.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("5300561234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
