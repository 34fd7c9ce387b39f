/*
 * Represents a project code that can be parsed from a JSON array, built from the flat fields of a
 * card or authorization, or moved through an Android Parcel. As in CostCentre, equality and
 * hashing depend on Token alone.
 */
package fi.obroren.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import data.ParcelableModel;

import com.google.gson.Gson;

@Keep
public class ProjectCode extends ParcelableModel {
    public String ProjectCode;
    public String Name;
    public String Description;
    public String Token;

    /**
     * Reads fields in the same order as writeToParcel; if the two orders differ, values land in
     * the wrong fields.
     */
    public ProjectCode(Parcel in) {
        ProjectCode = in.readString();
        Name = in.readString();
        Description = in.readString();
        Token = in.readString();
    }

    /**
     * The parameter order differs from the field order, with token before description.
     */
    public ProjectCode(String projectCode, String name, String token, String description) {
        this.ProjectCode = projectCode;
        this.Name = name;
        this.Token = token;
        this.Description = description;
    }

    public static ProjectCode[] fromJson(String json) {
        return new Gson().fromJson(json, ProjectCode[].class);
    }

    /**
     * Codes with equal tokens are equal whatever their code or name. hashCode uses the same token,
     * which keeps hash sets and maps consistent with equals.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProjectCode && ((ProjectCode) obj).Token.equals(Token);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(Token);
    }

    @Override
    public void writeToParcel(Parcel dest) {
        dest.writeString(ProjectCode);
        dest.writeString(Name);
        dest.writeString(Description);
        dest.writeString(Token);
    }

    public static final Parcelable.Creator<ProjectCode> CREATOR = new Parcelable.Creator<ProjectCode>() {
        @Override
        public ProjectCode createFromParcel(Parcel in) {
            return new ProjectCode(in);
        }

        @Override
        public ProjectCode[] newArray(int size) {
            return new ProjectCode[size];
        }
    };
}
