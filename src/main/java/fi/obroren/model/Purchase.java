/*
 * Abstracts a purchase: amount, ids, place, time, cost centre and project code, billing state and
 * line items. Authorization implements it, and setCostAndProject replaces both allocations in one
 * call.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import java.util.Date;

@Keep
public interface Purchase {
    double getAmount();

    String getTransactionId();

    String getAuthorizationId();

    String getCardId();

    String getCardUserReference();

    void setCardUserReference(String reference);

    String getPlaceOfBusiness();

    Date getPurchaseTime();

    CostCentre getCostCentre();

    ProjectCode getProjectCode();

    void setCostAndProject(CostCentre costCentre, ProjectCode projectCode);

    boolean getIsBilled();

    LineItem[] getLineItems();
}
