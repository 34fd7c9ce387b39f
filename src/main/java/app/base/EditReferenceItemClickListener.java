/*
 * Resolves a picked cost centre (kind 0) or project (any other kind) from the text now in the
 * matching EditReference field, and stores it as the screen's selection. Each adapter item's
 * formatted label is compared with that text. The first exact match wins; otherwise the adapter's
 * default item is used.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;

import fi.obroren.issuing.EditReference;
import fi.obroren.issuing.adapter.CostCentreSpinnerItem;
import fi.obroren.issuing.adapter.ProjectSpinnerItem;
import fi.obroren.model.CostCentre;
import fi.obroren.model.ProjectCode;

import java.util.Iterator;

public final class EditReferenceItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final EditReference reference;

    public EditReferenceItemClickListener(EditReference reference, int kind) {

        this.kind = kind;
        this.reference = reference;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position and id are not used; only the field text decides the selection, so
        // two items with the same label always resolve to the first one.
        if (kind == 0) {

            CostCentre ret = null;
            String costCentreName = reference.costCentreField.getText().toString();

            Iterator<CostCentreSpinnerItem> it = reference.costCentreAdapter.getItems().iterator();

            while (it.hasNext()) {

                CostCentre aItem = it.next().centre;

                // The comparison is exact and case-sensitive through String.equals, so text that
                // differs only in spacing or case matches nothing.
                if (CostCentreSpinnerItem.formatLabel(aItem).equals(costCentreName)) {

                    ret = aItem;
                    break;
                }
            }

            // No label matched the typed text
            if (ret == null)
                ret = reference.costCentreAdapter.getDefaultItem().centre;

            reference.selectedCostCentre = ret;
        }

        else {

            ProjectCode ret = null;

            String projectName = reference.projectField.getText().toString();

            Iterator<ProjectSpinnerItem> it = reference.projectAdapter.getItems().iterator();

            while (it.hasNext()) {

                ProjectCode aItem = it.next().project;

                if (ProjectSpinnerItem.formatLabel(aItem).equals(projectName)) {

                    ret = aItem;
                    break;
                }
            }

            if (ret == null)
                ret = reference.projectAdapter.getDefaultItem().project;

            reference.selectedProjectCode = ret;
        }
    }
}
