/*
 * Holds one card transaction as exchanged with the server in JSON and exposes it through the
 * Purchase interface. Gson reads and writes every field, using one date pattern whose trailing Z
 * is a numeric zone offset such as +0200. Cost centre and project code exist twice: as flat public
 * fields filled from JSON, and as private objects that getters build from those fields on first
 * use. setCostAndProject writes both forms at once so that the getters and the JSON output stay in
 * step.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Card transaction as exchanged with the server in JSON.
 */
@Keep
public class Transaction implements Purchase {

	private static final String TAG = Transaction.class.getSimpleName();

	public String CardNumber;
    public String AuthorizationId;
    public double AmountWithoutVat;
    public boolean CompanyUsesAutomaticExpenditureAccounting;
    public boolean IsHandled;
    public long InvoicingPeriodRunningNumber;
    public boolean IsBilled;
    public String CompanyId;
    public long InvoicingPeriodYear;
    public String CostCentreCode;
    public String ProjectCodeToken;
    public String ProjectCodeName;
    public String Id;
    public String FreeText;
    public String CustomerReference;
    public String NameOnCard;
    public String CardId;
    public double VatAmount;
    public String CostCentreToken;
    public String CostCentreName;
    public Date TransactionDateTime;
    public String PlaceOfPurchase;
    public double Amount;
    public String ProjectCode;



	public LineItem[] LineItems;

	private CostCentre costCentre;
	private ProjectCode projectCode;

	public static Transaction fromJson(String json)
	{
		GsonBuilder parser = new GsonBuilder();
		parser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		return parser.create().fromJson(json, Transaction.class);
	}

	public static Transaction[] fromJsonList(String json)
	{
		GsonBuilder parser = new GsonBuilder();
		parser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		return parser.create().fromJson(json, Transaction[].class);
	}

	/**
	 * Uses the same date pattern as fromJson, so the output can be read back. Gson also writes the
	 * private costCentre and projectCode objects once they have been built.
	 */
	public String toString()
	{
		GsonBuilder parser = new GsonBuilder();
		parser.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		return parser.create().toJson(this);
	}

	@Override
	public double getAmount() {
		return Amount;
	}

	@Override
	public String getAuthorizationId() {
		return "";
	}

	@Override
	public String getCardId() {
		return CardId;
	}

	@Override
	public String getCardUserReference() {
		return CustomerReference;
	}

	@Override
	public CostCentre getCostCentre() {

		// The object is built only once. A later direct change to the flat fields is not seen here
		// unless it goes through setCostAndProject. While CostCentreCode is null the result is
		// null, and the check runs again on the next call.
		if (costCentre == null && CostCentreCode != null) {
			costCentre = new CostCentre(CostCentreCode, CostCentreName, CostCentreToken);
		}

		return costCentre;
	}

	@Override
	public boolean getIsBilled() {
		return IsBilled;
	}

	@Override
	public LineItem[] getLineItems() {
		return LineItems;
	}

	@Override
	public String getPlaceOfBusiness() {
		return PlaceOfPurchase;
	}

	@Override
	public ProjectCode getProjectCode() {

		// Same lazy build as getCostCentre, keyed on ProjectCode being non-null.
		if (projectCode == null && ProjectCode != null) {
			projectCode = new ProjectCode(ProjectCode, ProjectCodeName, ProjectCodeToken, "");
		}

		return projectCode;
	}

	@Override
	public Date getPurchaseTime() {
		return TransactionDateTime;
	}

	@Override
	public String getTransactionId() {
		return Id;
	}

	@Override
	public void setCardUserReference(String cardUserReference) {
		CustomerReference = cardUserReference;
	}

	@Override
	public void setCostAndProject(CostCentre costCentre, ProjectCode projectCode) {

		// Passing null clears the matching flat fields. The getters then keep returning null,
		// because they rebuild only when the code field is non-null.
		this.costCentre = costCentre;
		this.projectCode = projectCode;

		// mirror the objects into the flat fields
		if (costCentre != null) {
			CostCentreCode = costCentre.CostCentreCode;
			CostCentreToken = costCentre.Token;
			CostCentreName = costCentre.Name;
		}
		else {
			CostCentreCode = null;
			CostCentreToken = null;
			CostCentreName = null;
		}

		if (projectCode != null) {
			ProjectCode = projectCode.ProjectCode;
			ProjectCodeToken = projectCode.Token;
			ProjectCodeName = projectCode.Name;
		}
		else {
			ProjectCode = null;
			ProjectCodeToken = null;
			ProjectCodeName = null;
		}
	}
}
