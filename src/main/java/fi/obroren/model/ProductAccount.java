/*
 * Names an external account that a line item can be assigned to. It is parsed from a JSON array
 * with Gson and converted into an org.json object.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import org.json.JSONObject;

@Keep
public class ProductAccount {
    public boolean IsDefaultAccount;
    public String ExternalAccountName;
    public String ExternalAccountNumber;

    public ProductAccount(String name, String number) {
        this.ExternalAccountName = name;
        this.ExternalAccountNumber = number;
    }

    public static ProductAccount[] fromJson(String json) {
        return new GsonBuilder().create().fromJson(json, ProductAccount[].class);
    }

    /**
     * Only the name and number are written; IsDefaultAccount is left out. Any exception makes this
     * return null instead of throwing.
     */
    public JSONObject asJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("ExternalAccountName", this.ExternalAccountName);
            o.put("ExternalAccountNumber", this.ExternalAccountNumber);
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Valid only when both name and number are non-null and non-empty; whitespace alone still
     * counts as text.
     */
    public boolean isValid() {
        return ExternalAccountName != null && (!ExternalAccountName.equals("")) && ExternalAccountNumber != null && (!ExternalAccountNumber.equals(""));
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
