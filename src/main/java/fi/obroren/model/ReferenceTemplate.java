/*
 * Holds a reference template kept for a card and person, with its active flag and creation time,
 * parsed from a JSON array with a default Gson.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class ReferenceTemplate {
    public String Id;
    public String CardId;
    public String PersonId;
    public String ReferenceTemplate;
    public boolean IsActive;
    public java.util.Date CreateDateTime;

    public static ReferenceTemplate[] fromJson(final String json) {
        return new Gson().fromJson(json, ReferenceTemplate[].class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
