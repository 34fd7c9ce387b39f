package fi.obroren.model;

import androidx.annotation.Keep;

import g2.l_2;
import g2.m_2;

/**
 * One message in a thread. Messages holds replies of the same type, read with the same date
 * pattern.
 */
@Keep
public class CustomerMessage {
    public String Id;
    public String PersonId;
    public String CardId;
    public String StartMessageId;

    public int MessageTypeId;
    public String MessageTypeDescription;

    public boolean IsCompleted;
    public String PhoneNumber;
    public boolean IsEndUserMessage;
    public boolean IsStartMsg;

    public java.util.Date CreatedDateTime;

    public String Content;

    public CustomerMessage[] Messages;

    /**
     * The array and single-object parsers set the same date pattern, so keep them identical.
     */
    public static CustomerMessage[] fromJsonList(final String json) {
        m_2 jParser = new m_2();
        jParser.g = "yyyy-MM-dd'T'HH:mm:ssZ";
        return jParser.a().b(json, CustomerMessage[].class);
    }

    public static CustomerMessage fromJson(final String json) {
        m_2 jParser = new m_2();
        jParser.g = "yyyy-MM-dd'T'HH:mm:ssZ";
        return jParser.a().b(json, CustomerMessage.class);
    }

    @Override
    public String toString() {
        return new l_2().e(this);
    }

}
