/*
 * Holds one card authorization that Gson reads from JSON, and exposes it through the Purchase
 * interface. The static parsers build one instance or an array of them, and read dates in the
 * pattern with a numeric zone offset such as +0200. Cost centre and project code exist twice: as
 * flat string fields filled from JSON, and as cached objects built from those fields on first
 * read. setCostAndProject rewrites both forms so they agree, and members with no authorization
 * data behind them return fixed values.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

@Keep
public class Authorization implements Purchase {
    private static final String TAG = "Authorization";

    public double Amount;
    public String AuthorizationId;
    public String CardId;
    public String CardType;
    public String CardTypeId;
    public String CardNumber;
    public String NameOnCard;
    public String PlaceOfBusiness;
    public String AccountId;
    public String AccountNumber;
    public Date AuthorizationTime;
    public double Credit;
    public String CardUserReference;
    public String CompanyId;
    public String CompanyName;
    public String CompanyBusinessId;
    public String FirstNonVirtualParentCompanyId;
    public String FirstNonVirtualParentCompanyName;
    public String FirstNonVirtualParentCompanyBusinessId;
    public Date AuthorizationEndTime;
    public Date AuthorizationClosureTime;
    public long ReturnCode;
    public String ReferenceNumber;
    public String CashierName;
    public String CostCentreCode;
    public String CostCentreToken;
    public String CostCentreName;
    public String ProjectCode;
    public String ProjectCodeToken;
    public String ProjectCodeName;
    public String AccountReferenceNumber;
    public double OriginalAmount;
    public boolean IsManualAuthorization;

    private CostCentre costCentre;
    private ProjectCode projectCode;

    /**
     * Each call builds a new Gson with the date pattern; fromJsonList below does the same for a
     * JSON array.
     */
    public static Authorization fromJson(String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, Authorization.class);
    }

    public static Authorization[] fromJsonList(String json) {
        GsonBuilder jParser = new GsonBuilder();
        jParser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return jParser.create().fromJson(json, Authorization[].class);
    }

    @Override
    public double getAmount() {
        return Amount;
    }

    /**
     * An authorization has no transaction id, so the empty string is returned rather than null.
     */
    @Override
    public String getTransactionId() {
        return "";
    }

    @Override
    public String getAuthorizationId() {
        return AuthorizationId;
    }

    @Override
    public String getCardId() {
        return CardId;
    }

    /**
     * Null is mapped to the empty string so callers can display or compare it without a null
     * check.
     */
    @Override
    public String getCardUserReference() {
        return CardUserReference == null ? "" : CardUserReference;
    }

    @Override
    public void setCardUserReference(String reference) {
        this.CardUserReference = reference;
    }

    @Override
    public String getPlaceOfBusiness() {
        return PlaceOfBusiness;
    }

    @Override
    public Date getPurchaseTime() {
        return AuthorizationTime;
    }

    /**
     * The object is built lazily from the flat fields and then cached, and a null code gives null.
     * After the first build, direct edits to the flat fields no longer show here, so changes go
     * through setCostAndProject.
     */
    @Override
    public CostCentre getCostCentre() {
        if (costCentre == null && CostCentreCode != null) {
            costCentre = new CostCentre(CostCentreCode, CostCentreName, CostCentreToken);
        }
        return costCentre;
    }

    @Override
    public ProjectCode getProjectCode() {
        if (projectCode == null && ProjectCode != null) {
            // The authorization data has no project description, so the empty string is passed.
            projectCode = new ProjectCode(ProjectCode, ProjectCodeName, ProjectCodeToken, "");
        }
        return projectCode;
    }

    /**
     * Updates the cached objects and the flat fields together, so the getters and toString agree.
     * A null argument clears the code, token and name of that part.
     */
    @Override
    public void setCostAndProject(CostCentre costCentre, ProjectCode projectCode) {
        this.costCentre = costCentre;
        this.projectCode = projectCode;

        if (costCentre != null) {
            this.CostCentreCode = costCentre.CostCentreCode;
            this.CostCentreToken = costCentre.Token;
            this.CostCentreName = costCentre.Name;
        } else {
            this.CostCentreCode = null;
            this.CostCentreToken = null;
            this.CostCentreName = null;
        }
        if (projectCode != null) {
            this.ProjectCode = projectCode.ProjectCode;
            this.ProjectCodeToken = projectCode.Token;
            this.ProjectCodeName = projectCode.Name;
        } else {
            this.ProjectCode = null;
            this.ProjectCodeToken = null;
            this.ProjectCodeName = null;
        }
    }

    /**
     * Authorizations report themselves as never billed and carry no line items.
     */
    @Override
    public boolean getIsBilled() {
        return false;
    }

    @Override
    public LineItem[] getLineItems() {
        return null;
    }

    @Override
    public String toString() {
        // Gson also writes the private cached objects. No date pattern is set here, so dates print
        // in Gson's default form.
        return new Gson().toJson(this);
    }
}
