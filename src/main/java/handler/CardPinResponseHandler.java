/*
 * Intercepts the PIN reply of the card PIN screen and passes every other reply to the activity's
 * own handleResponse. The PIN is kept as ASCII bytes and the reveal button is shown only once they
 * are stored.
 */
package handler;

import android.view.View;

import androidx.fragment.app.EnumCodes;

import app.http.ApiResult;
import app.http.ResponseCallback;

import fi.obroren.issuing.pincodeviewer.PinCodeViewerActivity;

import org.json.JSONObject;

/**
 * Receives the card PIN reply (GET card/mobile/{id}/cardPin, {"Pin":"1234"}) for
 * PinCodeViewerActivity: keeps the digits and shows the reveal button. Other replies go to the
 * activity's own handling.
 */
public final class CardPinResponseHandler implements ResponseCallback {

    public final PinCodeViewerActivity activity;

    public CardPinResponseHandler(PinCodeViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResponse(ApiResult result) {
        // Codes are stored as ordinal plus one, so this matches a status code of 1 and a request
        // code of 37; the && means a status code of 0 throws before the request code is read.
        if (EnumCodes.ordinal(result.status) == 0 && EnumCodes.ordinal(result.requestCode) == 36) {
            try {
                activity.pinBytes = new JSONObject(result.message).getString("Pin").getBytes("US-ASCII");
            } catch (Exception e) {
                // An unparsable reply or a missing Pin leaves the reveal button hidden and nothing
                // else happens.
                return;
            }
            activity.revealButton.setVisibility(View.VISIBLE);
            // The button is also set to full opacity, not only made visible.
            activity.revealButton.setAlpha(1.0f);
        } else {
            activity.handleResponse(result);
        }
    }
}
