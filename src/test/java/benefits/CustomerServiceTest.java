/*
 * Robolectric tests for the HomeIssuing footer, the CustomerService and ReservationSelect number
 * lists, and the CustomerServiceMessages thread. A number is never dialed directly. A click opens
 * an alert, Desk.confirm reads and accepts it, and only then is an ACTION_CALL started, or
 * CALL_PHONE requested when the permission is missing. The message tests build the thread screen
 * and wait through Desk.waitFor until the seeded messages appear as bubbles. They then check
 * composing, the refusal of an empty message and the POST the stub records.
 */
package benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.base.AppState;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerService;
import fi.obroren.issuing.CustomerServiceMessages;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.ReservationSelect;
import fi.obroren.model.CustomerMessage;
import fi.sbusiness.mobiili.release.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private IssuingApplication app;

    @Before
    public void logIn() {
        app = Desk.logIn();
    }

    private static void assertDialed(android.app.Activity from, String number) {
        // Reads the next started activity, so a call must be checked before any other activity is
        // started, or the wrong intent is read.
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    @Test
    public void theFooterOpensCustomerServiceMessagesAndReservations() {
        // A new user is sent on to registration (see LaunchTest), and a stale state sends a screen
        // to the PIN prompt (see BackgroundTimersTest); both are ruled out so the footer is
        // reached.
        Steps.register(app, "matti", "Salasana1");
        AppState.INSTANCE.stale = false;
        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class).setup().get();
        // The footer appears only after loading, so waitFor polls until it exists.
        Desk.waitFor(app, () -> home.findViewById(R.id.footer_call) != null);
        int[] buttons = {R.id.footer_call, R.id.footer_message, R.id.footer_reservation};
        Class<?>[] screens = {CustomerService.class, CustomerServiceMessages.class, ReservationSelect.class};
        // The three arrays pair by index: the call button opens CustomerService with code 7,
        // messages uses 8 and reservations uses 10.
        int[] requestCodes = {7, 8, 10};
        for (int i = 0; i < buttons.length; i++) {
            // Drains the activities started earlier, so the read after the click sees only what
            // this click started.
            while (shadowOf(home).getNextStartedActivityForResult() != null) {
            }
            home.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(requestCodes[i], started.requestCode);
        }
    }

    @Test
    public void eachCustomerServiceNumberReachesTheDialerThroughTheDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        CustomerService service = Robolectric.buildActivity(CustomerService.class).setup().get();
        LinearLayout rows = service.findViewById(R.id.customer_service_numberlist);
        String[] numbers = {service.getString(R.string.aa_phone_s_business_customer_service),
                service.getString(R.string.aa_phone_s_business_card_closing),
                service.getString(R.string.aa_phone_s_card_customer_service)};
        // One row per number, in the order of the array.
        assertEquals(numbers.length, rows.getChildCount());
        for (int i = 0; i < numbers.length; i++) {
            rows.getChildAt(i).findViewById(R.id.service_call_button).performClick();
            // The dialog's message is the number itself; accepting it starts the call at once,
            // since CALL_PHONE is granted.
            assertEquals(numbers[i], Desk.confirm());
            assertDialed(service, numbers[i]);
        }

        // Without CALL_PHONE the permission is asked first and the call follows its grant.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        rows.getChildAt(1).findViewById(R.id.service_call_button).performClick();
        Desk.confirm();
        // Robolectric records a permission request as a started activity with this action, so it
        // is consumed here before assertDialed reads the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(service).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(service).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the result on its own; passing the grant makes the screen
        // dial the number it held back.
        service.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertDialed(service, numbers[1]);
    }

    @Test
    public void reservationLinksOpenTheirUrlsAndNumbersGoToTheCallDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ReservationSelect reservations = Robolectric.buildActivity(ReservationSelect.class).setup().get();
        LinearLayout rows = reservations.findViewById(R.id.reservation_numberlist);
        // Five rows: the first four carry web links, and the checks below use the call buttons of
        // rows 1 and 4.
        assertEquals(5, rows.getChildCount());
        int[] links = {R.string.aa_sokos_hotel_link, R.string.aa_radisson_hotel_link, R.string.aa_restaurant_link,
                R.string.aa_meeting_room_link};
        for (int i = 0; i < links.length; i++) {
            rows.getChildAt(i).findViewById(R.id.service_link_button).performClick();
            Intent view = shadowOf(reservations).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(reservations.getString(links[i]), view.getDataString());
        }
        // Row 2 has a link only, so its call button is hidden.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.service_call_button).getVisibility());

        String hotel = reservations.getString(R.string.aa_phone_radisson_blu);
        rows.getChildAt(1).findViewById(R.id.service_call_button).performClick();
        assertEquals(hotel, Desk.confirm());
        assertDialed(reservations, hotel);
        String group = reservations.getString(R.string.aa_phone_helsinki_area_group_reservations);
        rows.getChildAt(4).findViewById(R.id.service_call_button).performClick();
        assertEquals(group, Desk.confirm());
        assertDialed(reservations, group);
    }

    private CustomerServiceMessages thread(int bubbles) {
        CustomerServiceMessages messages = Robolectric.buildActivity(CustomerServiceMessages.class).setup().get();
        // Waits for an exact bubble count, so a thread that never reaches it fails after the 10 s
        // limit.
        Desk.waitFor(app, () -> bubbles(messages).getChildCount() == bubbles);
        return messages;
    }

    private static LinearLayout bubbles(CustomerServiceMessages messages) {
        return messages.findViewById(R.id.message_container);
    }

    @Test
    public void theThreadShowsTheSeededMessagesInOrder() {
        CustomerServiceMessages messages = thread(2);
        // The expected values are parsed from the stub's JSON for m-1, so they follow the seed;
        // the reply is the first entry of its Messages array.
        CustomerMessage start = CustomerMessage.fromJson(StubServer.find("messages", "Id", "m-1").toString());
        CustomerMessage answer = start.Messages[0];
        // Times show day.month.year, a literal word, then hour:minute, in the default locale.
        SimpleDateFormat time = new SimpleDateFormat("d.M.yyyy 'klo' H:mm", Locale.getDefault());
        assertEquals(start.Content, text(bubbles(messages).getChildAt(0), R.id.message_text));
        assertEquals(time.format(start.CreatedDateTime), text(bubbles(messages).getChildAt(0), R.id.message_time));
        // A reply is prefixed with a label and shown after the opening message.
        assertEquals("Asiakaspalvelu: " + answer.Content, text(bubbles(messages).getChildAt(1), R.id.message_text));
        assertEquals(time.format(answer.CreatedDateTime), text(bubbles(messages).getChildAt(1), R.id.message_time));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.new_message).getVisibility());
    }

    @Test
    public void anEmptyMessageIsRefusedWithItsDialog() {
        CustomerServiceMessages messages = thread(2);
        messages.findViewById(R.id.new_message).performClick();
        // Composing hides the bubble list.
        assertEquals(View.GONE, bubbles(messages).getVisibility());
        messages.findViewById(R.id.send_button).performClick();
        assertEquals("Kirjoita viesti ennen lähettämistä.", Desk.confirm());
        // The screen stays in editing mode, and Steps.sent finds no message POST.
        assertTrue(messages.editing);
        assertFalse(Steps.sent("POST /api/message "));
    }

    @Test
    public void aSentMessageShowsAfterTheReload() {
        CustomerServiceMessages messages = thread(2);
        messages.findViewById(R.id.new_message).performClick();
        ((EditText) messages.findViewById(R.id.message)).setText("Kiitos, kortti toimii taas.");
        messages.findViewById(R.id.send_button).performClick();
        // Sending posts the message and reloads the thread; the third bubble shows that the reload
        // has finished.
        Desk.waitFor(app, () -> bubbles(messages).getChildCount() == 3);
        assertFalse(messages.editing);
        assertNull(messages.findViewById(R.id.edit_message));
        assertEquals(View.VISIBLE, bubbles(messages).getVisibility());
        assertEquals("Kiitos, kortti toimii taas.", text(bubbles(messages).getChildAt(2), R.id.message_text));
        // The body links the new message to the opening message m-1 through StartMessageId.
        assertTrue(StubServer.requests.contains(
                "POST /api/message {\"Content\":\"Kiitos, kortti toimii taas.\",\"StartMessageId\":\"m-1\"}"));
    }
}
