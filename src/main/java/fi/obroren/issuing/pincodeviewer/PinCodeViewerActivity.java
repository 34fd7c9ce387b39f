/*
 * Shows a card's PIN in four display-only slots under a secure window. onCreate sets up the
 * header, a hidden reveal button with a touch listener, and the placeholder slots, then sends a
 * request for the PIN of the card named by the CARD_ID extra. CardPinResponseHandler receives this
 * activity, so the result is handled outside this class. The activity must be started with a
 * CARD_ID extra.
 */
package fi.obroren.issuing.pincodeviewer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.EnumNames;

import app.http.ServerRequestTask;

import java.util.Objects;

import touch.PinRevealTouchListener;

import app.base.ServiceClickListener;
import app.base.IssuingBaseActivity;

import fi.sbusiness.mobiili.release.R;

import handler.CardPinResponseHandler;

public class PinCodeViewerActivity extends IssuingBaseActivity {

    public static final int FIRST_INDEX = 0;

    public View revealButton;

    public TextView pinSlot0;
    public TextView pinSlot1;
    public TextView pinSlot2;
    public TextView pinSlot3;

    public byte[] pinBytes;

    /**
     * Writes the hint string into each slot; onCreate calls it before the request is sent.
     */
    public final void showPlaceholders() {
        pinSlot0.setText(R.string.aa_pin_number_hint);
        pinSlot1.setText(R.string.aa_pin_number_hint);
        pinSlot2.setText(R.string.aa_pin_number_hint);
        pinSlot3.setText(R.string.aa_pin_number_hint);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so a revealed
       // PIN is not captured.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
       setContentView(R.layout.card_pin_reveal);

        final String headerTitle = getString(R.string.aa_card_show_pin_title);
        final TextView headerCenter = findViewById(R.id.textHeaderCenter);
        headerCenter.setText(headerTitle);

        lockDrawerHideIcon();

        final ImageView headerLeft = findViewById(R.id.imageHeaderLeft);
        headerLeft.setBackgroundResource(R.drawable.left_arrow);
        headerLeft.setOnClickListener(new ServiceClickListener(this, 3));

        revealButton = findViewById(R.id.card_pin_reveal_button);
        revealButton.setOnTouchListener(new PinRevealTouchListener(1, this));
        // The button starts gone and fully transparent; nothing in this class shows it again.
        revealButton.setVisibility(View.GONE);
        revealButton.setAlpha(0.0f);


        final View pin0Container = findViewById(R.id.aa_pin_0);
        pinSlot0 = pin0Container.findViewById(R.id.pin_slot);
        // Each slot is cleared of focus and made non-clickable and non-focusable, so it only
        // displays text.
        pinSlot0.clearFocus();
        pinSlot0.setClickable(false);
        pinSlot0.setFocusable(false);

        final View pin1Container = findViewById(R.id.aa_pin_1);
        pinSlot1 = pin1Container.findViewById(R.id.pin_slot);
        pinSlot1.clearFocus();
        pinSlot1.setClickable(false);
        pinSlot1.setFocusable(false);

        final View pin2Container = findViewById(R.id.aa_pin_2);
        pinSlot2 = pin2Container.findViewById(R.id.pin_slot);
        pinSlot2.clearFocus();
        pinSlot2.setClickable(false);
        pinSlot2.setFocusable(false);

        final View pin3Container = findViewById(R.id.aa_pin_3);
        pinSlot3 = pin3Container.findViewById(R.id.pin_slot);
        pinSlot3.clearFocus();
        pinSlot3.setClickable(false);
        pinSlot3.setFocusable(false);

        showPlaceholders();

        Bundle extras = this.getIntent().getExtras();
        // Missing extras or a missing CARD_ID throw NullPointerException, and the PIN request is
        // never sent.
        Objects.requireNonNull(extras);
        String cardID = Objects.requireNonNull(extras.getString("CARD_ID"));

        ServerRequestTask request = new ServerRequestTask(
                this.application, new CardPinResponseHandler(this), "", 6, (byte) 0);

        request.requestCode = 37;
        // The card ID goes between the "card/mobile/" prefix and the "/cardPin" suffix.
        request.path = EnumNames.concat3("card/mobile/", cardID, "/cardPin");
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so no keyboard stays open over the PIN screen.
        this.hideSoftKeyboard(null);
    }

}
