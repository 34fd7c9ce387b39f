/*
 * Holds one company record with its address, main contact and first non-virtual parent company,
 * parsed from a JSON array with a default Gson and printed back as JSON.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class Company {
    public String CompanyId;
    public String CompanyName;
    public String CompanyBusinessId;
    public String StreetAddress;
    public String StreetAddress2;
    public String StreetAddress3;
    public String PostalCode;
    public String PostOffice;
    public String CountryCode;
    public String CountryName;
    public String MainContactPersonName;
    public String MainContactPersonEmail;
    public String MainContactPersonMobile;
    public String MainContactPersonTelephone;
    // nonvirtual parent
    public String FirstNonVirtualParentCompanyName;
    public String FirstNonVirtualParentCompanyId;
    public String FirstNonVirtualParentCompanyBusinessId;
    public boolean IsVirtual;

    /**
     * No date format is configured, and the class has no date fields that would need one.
     */
    public static Company[] fromJson(String json) {
        return new Gson().fromJson(json, Company[].class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
