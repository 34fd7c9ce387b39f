/*
 * Holds one product row of a purchase: prices, VAT, discounts, the chosen account and the account
 * options it may be moved to. Arrays of rows are parsed from JSON with the date pattern that has a
 * numeric zone offset. toString writes with the same pattern, so dates keep their parsed form.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import java.util.Date;

@Keep
public class LineItem {
    public String TransactionId;
    public String ArchivingCode;
    public String LineItemDetailId;
    public String ProductRowReference;
    public String Id;
    public String ProductName;
    public String ProductGroupIDLevel2;
    public String ProductGroupNameLevel2;
    public String ProductGroupIDLevel3;
    public String ProductGroupIDLevel4;
    public String Quality;
    public String ExpenseType;
    public Date TransactionDateTime;

    /**
     * The amount is held as a whole number of cents, unlike the double-valued prices beside it.
     */
    public long AmountInCents;
    public double Quantity;
    public double PriceWithVAT;
    public double PriceWithoutVAT;
    public double VATPercent;
    public double VATAmount;
    public double UnitPriceAfterDiscountWithVAT;
    public double UnitPriceBeforeDiscountWithVAT;
    public double DiscountPerUnitWithVAT;
    public double AmountBeforeDiscountsWithVAT;
    public double AmountDiscount;

    public String SelectedAccountName;
    public String SelectedAccountNumber;

    /**
     * Each option is parsed as a ProductAccount, so that class's validity check applies to it.
     */
    public ProductAccount[] AccountOptions;

    public static LineItem[] fromJson(String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, LineItem[].class);
    }

    @Override
    public String toString() {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().toJson(this);
    }
}
