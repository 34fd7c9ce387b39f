/*
 * Wraps a CostCentre for the spinner, labelled "code-name": code "100" and name "Sales" give
 * "100-Sales", while an empty code gives only the name.
 */
package fi.obroren.issuing.adapter;

import android.text.TextUtils;

import data.ParcelableModel;

import fi.obroren.model.CostCentre;

public class CostCentreSpinnerItem extends SpinnerItem<CostCentre> {
    public CostCentre centre;

    public static String formatLabel(CostCentre costCentre) {
        return costCentre.CostCentreCode +
                (TextUtils.isEmpty(costCentre.CostCentreCode) ? "" : "-") +
                costCentre.Name;
    }

    @Override
    public final String getLabel() {
        return formatLabel(centre);
    }

    @Override
    public final void setSource(ParcelableModel object) {
        // Any model other than a CostCentre throws ClassCastException here.
        centre = (CostCentre) object;
    }
}
