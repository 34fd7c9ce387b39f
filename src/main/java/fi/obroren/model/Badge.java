/*
 * Carries per-person, per-card counts of messages, authorizations and coupons, parsed from a JSON
 * array with a default Gson and printed back as JSON.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class Badge {
    public String PersonId;
    public String CardId;
    public long RowId;
    public long MessageCount;
    public long AuthorizationCount;
    public long CouponCount;

    public static Badge[] fromJsonList(final String json) {
        return new Gson().fromJson(json, Badge[].class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
