/*
 * Holds a customer message that may carry nested messages in Messages, parsed by Gson with dates
 * in the pattern with a numeric zone offset.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
     * Parses an array of messages; fromJson below parses a single object with the same date
     * pattern.
     */
    public static CustomerMessage[] fromJsonList(final String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, CustomerMessage[].class);
    }

    public static CustomerMessage fromJson(final String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, CustomerMessage.class);
    }

    /**
     * Writes with a default Gson that has no date pattern, so dates print in a different form than
     * the one parsed.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
