/*
 * Holds one coupon or campaign benefit that Gson parses from a JSON object. Dates are read in the
 * pattern with a numeric zone offset. Of the raw fields, only ShowExpirationDate is interpreted,
 * by the helper below.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

@Keep
public class Benefit {
    public String Id;
    public String CardId;

    public Date SentTime;
    public Date Expires;
    public Date EndTime;
    public ArrayList<String> MobileCouponLogoUrls;

    public String MobileImageUsedUrl;
    public Date UsedTime;

    public boolean IsUnlimited;
    public String CouponType;
    public long CampaignId;
    public long CampaignTypeId;
    public String CampaignCode;
    public String CampaignName;
    public String MobileTitle;
    public String MobileMessage;
    public String MobileInfo;
    public String MobileTerms;
    public String SmsMessage;
    public String MobileImageLogoUrl;
    public String MobileImageNewUrl;
    public String MobileImageListUrl;

    public long ValidityInDays;
    public Date StartTime;
    public String RedeemTitle;
    public String RedeemText;
    public String TelephoneNumber;
    public String CampaignTypeDescription;
    public String MobileLinkCouponUrl;
    public String MobileImageRedeemedUrl;
    public String RedeemedInstructions;
    public String ShowExpirationDate;
    public boolean IsUsed;
    public boolean IsSent;
    public boolean JointUseCard;
    public String CouponLayout;
    public String UsageText;
    public String ListButton;
    public String RedeemButton;

    public static Benefit fromJson(String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, Benefit.class);
    }

    /**
     * The flag arrives as a string. Null, or any text other than exactly "false", gives true, so
     * "False" or "0" still show the date; only the lowercase "false" hides it.
     */
    public boolean getShowExpirationDateBoolean() {
        return ShowExpirationDate == null || !this.ShowExpirationDate.equals("false");
    }
}
