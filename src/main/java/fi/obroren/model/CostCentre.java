/*
 * Represents a cost centre that can be parsed from a JSON array, built from the flat fields of a
 * card or authorization, or written to and read from an Android Parcel. Identity depends on Token
 * alone.
 */
package fi.obroren.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import data.ParcelableModel;

import com.google.gson.Gson;

@Keep
public class CostCentre extends ParcelableModel {
    public String CostCentreCode;
    public String Name;
    public String Description;
    public String Token;

    public static CostCentre[] fromJson(String json) {
        return new Gson().fromJson(json, CostCentre[].class);
    }

    /**
     * Reads the four strings in the same order that writeToParcel writes them. Changing one order
     * without the other shifts values between fields.
     */
    public CostCentre(Parcel in) {
        CostCentreCode = in.readString();
        Name = in.readString();
        Description = in.readString();
        Token = in.readString();
    }

    /**
     * Callers supply no description, so it is set to the empty string.
     */
    public CostCentre(String costCentreCode, String name, String token) {
        this.CostCentreCode = costCentreCode;
        this.Name = name;
        this.Description = "";
        this.Token = token;
    }

    /**
     * Two cost centres with the same token are equal even if code or name differ. hashCode uses
     * the same token, so hash sets and maps stay consistent with equals.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CostCentre && ((CostCentre) obj).Token.equals(Token);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(Token);
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeString(CostCentreCode);
        dest.writeString(Name);
        dest.writeString(Description);
        dest.writeString(Token);
    }

    public static final Parcelable.Creator<CostCentre> CREATOR = new Parcelable.Creator<CostCentre>() {
        @Override
        public CostCentre createFromParcel(Parcel in) {
            return new CostCentre(in);
        }

        @Override
        public CostCentre[] newArray(int size) {
            return new CostCentre[size];
        }
    };
}
