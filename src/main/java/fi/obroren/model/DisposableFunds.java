/*
 * Holds an id and a card number, parsed from a JSON object with a default Gson and printed back as
 * JSON.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class DisposableFunds {
    public String Id;
    public String CardNumber;

    public static DisposableFunds fromJson(final String json) {
        return new Gson().fromJson(json, DisposableFunds.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
