/*
 * Builds a reservation screen as a list of service rows. onCreate sets the layout and header, adds
 * two hotel rows, a restaurant row and a meeting-room row through addServiceLink, and then builds
 * a call-only group reservation row inline. Each row is inflated and appended to the same list,
 * and a row added to an empty list hides its divider. Button clicks go to
 * LinkOrActionClickListener with the link or phone number and an action number.
 */
package fi.obroren.issuing;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import fi.sbusiness.mobiili.release.R;

import app.http.ResponseCallback;

import app.base.IssuingBaseActivity;
import app.base.LinkOrActionClickListener;

public class ReservationSelect extends IssuingBaseActivity implements ResponseCallback {
    /**
     * Button texts depend on the ordinal EnumCodes returns for type: 0 sets both the find and the
     * call text, 1 the restaurant text, 2 the meeting-room text, and any other ordinal leaves both
     * empty. The call text is shown only when set. A null message or number hides its view; a
     * number is underlined and clicked with action 1, while the link button uses action 0.
     */
    public final void addServiceLink(int type, String title, String message, String link, String number) {
        String callButtonText = "";
        String serviceLinkButtonText = "";

        switch (EnumCodes.ordinal(type)) {
            case 0:
                serviceLinkButtonText = getString(R.string.aa_find_and_book_room);
                callButtonText = getString(R.string.aa_call_and_book_room);
                break;
            case 1:
                serviceLinkButtonText = getString(R.string.aa_find_and_book_restaurant);
                break;
            case 2:
                serviceLinkButtonText = getString(R.string.aa_find_and_book_meeting_room);
                break;
        }

        LinearLayout reservationList = (LinearLayout) findViewById(R.id.reservation_numberlist);
        LinearLayout layout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.service_link_with_call, null);

        //If there is no children, hide the dividier
        LinearLayout divider = (LinearLayout) layout.findViewById(R.id.divider);
        // Checked before this row is appended, so only a row joining an empty list loses its
        // divider.
        if (reservationList.getChildCount() == 0) {
            divider.setVisibility(View.GONE);
        }

        TextView callButtonTextView = (TextView) layout.findViewById(R.id.service_call_button_text);
        if (callButtonText.equals("")) {
            callButtonTextView.setVisibility(View.GONE);
        } else {
            callButtonTextView.setText(callButtonText);
        }

        TextView titleTextView = (TextView) layout.findViewById(R.id.service_call_title);
        titleTextView.setText(title);


        TextView messageTextView = (TextView) layout.findViewById(R.id.service_call_message);
        if (message != null) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        Button serviceLinkButton = (Button) layout.findViewById(R.id.service_link_button);
        serviceLinkButton.setText(serviceLinkButtonText);
        serviceLinkButton.setOnClickListener(new LinkOrActionClickListener(this, link, 0));

        TextView numberButton = (TextView) layout.findViewById(R.id.service_call_button);
        if (number != null) {
            numberButton.setText(number);
            numberButton.setPaintFlags(numberButton.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
            numberButton.setOnClickListener(new LinkOrActionClickListener(this, number, 1));
        } else {
            numberButton.setVisibility(View.GONE);
        }

        reservationList.addView(layout);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuing_reservation_select);
        setupHeader(getResources().getString(
                R.string.aa_reservations_header_title));

        Resources res = getResources();

        addServiceLink(1,
                res.getString(R.string.aa_hotel_reservation_label),
                res.getString(R.string.aa_hotel_reservation_sokos_text),
                res.getString(R.string.aa_sokos_hotel_link),
                res.getString(R.string.aa_phone_sokos_hotels_reservations));
        addServiceLink(1,
                res.getString(R.string.aa_hotel_reservation_label),
                res.getString(R.string.aa_hotel_reservation_radisson_text),
                res.getString(R.string.aa_radisson_hotel_link),
                res.getString(R.string.aa_phone_radisson_blu));
        addServiceLink(
                2,
                res.getString(R.string.aa_restaurant_reservation_label),
                null,
                res.getString(R.string.aa_restaurant_link),
                null);
        addServiceLink(
                3,
                res.getString(R.string.aa_helsinki_area_meeting_reservation_label),
                null, res.getString(R.string.aa_meeting_room_link), null);

        // Group reservations use the call-only layout
        String title = res
                .getString(R.string.aa_helsinki_area_group_reservation_label);
        String message = res
                .getString(R.string.aa_helsinki_area_group_reservation_text);
        String number = res
                .getString(R.string.aa_phone_helsinki_area_group_reservations);
        // Same steps as addServiceLink, but with the service_call layout, no link button, and a
        // call button that uses action 2 with the group number.
        LinearLayout reservationList = (LinearLayout) findViewById(R.id.reservation_numberlist);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.service_call, null);
        // If there is no children, hide the dividier
        LinearLayout divider = (LinearLayout) layout
                .findViewById(R.id.divider);
        if (reservationList.getChildCount() == 0) {
            divider.setVisibility(View.GONE);
        }
        TextView titleTextView = (TextView) layout
                .findViewById(R.id.service_call_title);
        titleTextView.setText(title);
        TextView messageTextView = (TextView) layout
                .findViewById(R.id.service_call_message);
        if (message != null) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        Button callButton = (Button) layout
                .findViewById(R.id.service_call_button);
        callButton.setOnClickListener(new LinkOrActionClickListener(this,
                number, 2));
        reservationList.addView(layout);
    }

    @Override
    public final void executePendingRequest(int requestCode, String body,
                                      String deviceId, String sessionId) {
        // Only forwards to the base class; no request codes are handled here.
        super.executePendingRequest(requestCode, body, deviceId, sessionId);
    }

    @Override
    public final void onDestroy() {
        // Swaps the background image for a colour resource before the base class destroys the
        // activity.
        ImageView reservationBackground = (ImageView) findViewById(R.id.reservation_background);
        reservationBackground.setImageResource(R.color.aa_app_background);
        super.onDestroy();
    }
}
