package fi.obroren.model;

import androidx.annotation.Keep;

import g2.l_2;

/**
 * Reference template for a card and person. It is read without a date pattern even though
 * CreateDateTime is a Date.
 */
@Keep
public class ReferenceTemplate {
    public String Id;
    public String CardId;
    public String PersonId;
    public String ReferenceTemplate;
    public boolean IsActive;
    public java.util.Date CreateDateTime;

    public static ReferenceTemplate[] fromJson(final String json) {
        return new l_2().b(json, ReferenceTemplate[].class);
    }

    @Override
    public String toString() {
        return new l_2().e(this);
    }
}
