/*
 * Holds one payment card parsed by Gson from a JSON array, with dates in the pattern with a
 * numeric zone offset. toString writes dates with the same pattern. Helpers derive display values
 * from the raw fields: a masked card number, booleans from string flags, and default cost centre
 * and project code objects that are built lazily from the flat default fields and cached. The icon
 * bitmap is transient, so Gson neither reads nor writes it.
 */
package fi.obroren.model;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import java.util.Date;

@Keep
public class Card {
    private static final String TAG = "Card";

    public String Id;
    public String HolderId;
    public String ContactPersonId;
    public String AgreementNumber;
    public String CardNumber;
    public String NameOnCard;
    public Date CardValidThru;
    public String Name;
    public String CompanyId;
    public String CompanyName;
    public String CompanyBusinessId;
    public String CompanyStreetAddress;
    public String CompanyStreetAddress2;
    public String CompanyStreetAddress3;
    public String CompanyPostalCode;
    public String CompanyPostOffice;
    public String CompanyCountryCode;
    public String CompanyCountryName;
    public String HolderFirstName;
    public String HolderLastName;
    public String HolderEmail;
    public String CardTypeName;
    public String DefaultProjectCode;
    public String DefaultProjectCodeToken;
    public String DefaultProjectCodeName;
    public String DefaultCostCentreCode;
    public String AccountId;
    public String AccountNumber;
    public String DefaultCostCentreToken;
    public String DefaultCostCentreName;
    /**
     * Stays true when the JSON omits the field, because Gson runs the implicit no-argument
     * constructor, which keeps this initializer.
     */
    public boolean CardProductHasPin = true;
    public String DetailsVisibleForUser;

    public String CardTypeNameAbbreviation;
    public boolean IsVirtualCard;

    public Date ExtranetCardOrderCreationDateTime;
    public String ExtranetCardOrderStateTranslationKey;
    public long ExtranetCardOrderStateId;
    public String ExtranetCardOrderStateDescription;

    public String JointUseCard;
    public String DeliveryStreetAddress;
    public String DeliveryStreetAddress2;
    public String DeliveryStreetAddress3;
    public String DeliveryPostalCode;
    public String DeliveryPostOffice;
    public String DeliveryCountryCode;
    public String DeliveryCountryName;
    public Double CompanyAvailableLimit;
    public String ContactPersonTelephone;
    public String ContactPersonMobile;
    public String ContactPersonFirstName;
    public String ContactPersonLastName;
    public String ContactPersonEmail;

    public String FirstNonVirtualParentCompanyId;
    public String FirstNonVirtualParentCompanyName;
    public String FirstNonVirtualParentCompanyBusinessId;

    public Date CardPlasticCreateTime;
    public boolean IsClosed;
    public boolean IsTemporarilyClosed;
    public double CardTotalCreditLimit;

    public String ListImage;
    public transient Bitmap cardIcon;


    public double disposableFunds;
    private CostCentre costCentre;
    private ProjectCode projectCode;

    public static Card[] fromJson(String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, Card[].class);
    }

    @Override
    public String toString() {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().toJson(this);
    }

    /**
     * Keeps the first four and last four characters around a fixed mask, so 1234567812345678 gives
     * "1234 **** **** 5678". Shorter numbers overlap or lose the tail: 123456 gives "1234 ****
     * **** 3456", and 123 gives "123 **** **** " with an empty tail. Null or empty input returns
     * null.
     */
    public String getCardNumberWithMask() {
        if (CardNumber == null || CardNumber.length() == 0) {
            return null;
        }
        int length = CardNumber.length();
        int tailStart = length > 3 ? length - 4 : 0;
        int tailEnd = length > 3 ? length : 0;
        return CardNumber.substring(0, length >= 4 ? 4 : length) + " **** **** " + CardNumber.substring(tailStart, tailEnd);
    }

    /**
     * Both string flags compare case-insensitively, so "TRUE" counts as true; null or any other
     * text is false.
     */
    public boolean isJointUseCard() {
        return this.JointUseCard != null && this.JointUseCard.equalsIgnoreCase("true");
    }

    public boolean isDetailsVisibleForUser() {
        return this.DetailsVisibleForUser != null && this.DetailsVisibleForUser.equalsIgnoreCase("true");
    }

    /**
     * The object is cached after the first build, so later changes to the Default fields do not
     * show here. The result stays null while DefaultCostCentreCode is null.
     */
    public CostCentre getDefaultCostCentre() {
        if (costCentre == null && DefaultCostCentreCode != null) {
            costCentre = new CostCentre(DefaultCostCentreCode, DefaultCostCentreName, DefaultCostCentreToken);
        }
        return costCentre;
    }

    public ProjectCode getDefaultProjectCode() {
        if (projectCode == null && DefaultProjectCode != null) {
            // The card data has no project description, so the empty string is passed.
            projectCode = new ProjectCode(DefaultProjectCode, DefaultProjectCodeName, DefaultProjectCodeToken, "");
        }
        return projectCode;
    }
}
