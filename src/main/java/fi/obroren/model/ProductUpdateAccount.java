/*
 * Pairs a line item detail token with the account chosen for it, and builds an org.json object
 * with the token and the account nested under RowData.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import org.json.JSONObject;

@Keep
public class ProductUpdateAccount {
    public String TransactionLineItemDetailToken;
    public ProductAccount RowData;

    public ProductUpdateAccount(String token, ProductAccount account) {
        this.TransactionLineItemDetailToken = token;
        this.RowData = account;
    }

    public static ProductAccount[] fromJson(String json) {
        return new GsonBuilder().create().fromJson(json, ProductAccount[].class);
    }

    /**
     * The nested object comes from ProductAccount.asJSONObject. A null RowData throws inside the
     * try, so the whole result is null.
     */
    public JSONObject asJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("TransactionLineItemDetailToken", this.TransactionLineItemDetailToken);
            o.put("RowData", this.RowData.asJSONObject());
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
