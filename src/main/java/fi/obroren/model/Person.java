/*
 * Holds a person's contact details, address, language and two most recent login times, parsed by
 * Gson from one JSON object with dates in the pattern with a numeric zone offset.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

@Keep
public class Person {
    public String Id;
    public String FirstName;
    public String LastName;
    public String Email;
    public String Mobile;
    public String Telephone;
    public String LanguageAbbreviation;
    public long LanguageId;
    public String LanguageName;

    public String StreetAddress;
    public String StreetAddress2;
    public String StreetAddress3;
    public String PostalCode;
    public String PostOffice;
    public String Domicile;
    public String CountryCode;
    public String CountryName;

    public Date LastLogin;
    public Date SecondToLastLogin;

    public String PersonalNumber;


    public static Person fromJson(String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, Person.class);
    }

    /**
     * Uses a default Gson with no date pattern, so dates print in Gson's default form.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
