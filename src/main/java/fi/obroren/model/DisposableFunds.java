package fi.obroren.model;

import androidx.annotation.Keep;

import g2.l_2;

/**
 * Holds only an id and a card number, read from a single object.
 */
@Keep
public class DisposableFunds {
    public String Id;
    public String CardNumber;

    public static DisposableFunds fromJson(final String json) {
        return new l_2().b(json, DisposableFunds.class);
    }

    @Override
    public String toString() {
        return new l_2().e(this);
    }
}
