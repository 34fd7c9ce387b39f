/*
 * Applies the outcome of project-code (request 38) and cost-centre (request 41) lookups to an
 * EditReference screen. A failure marks the matching field with an error. A non-empty success
 * clears that error, replaces the contents of the matching list and makes its title and field
 * visible. Any other request code is ignored.
 */
package app.base;

import android.view.View;
import android.widget.TextView;

import fi.obroren.issuing.EditReference;
import fi.sbusiness.mobiili.release.R;

import java.util.List;

public final class EditReferenceDataHelper implements SpinnerDataListener {

    public final EditReference reference;

    public EditReferenceDataHelper(EditReference reference) {

        this.reference = reference;
    }

    public void onFailure(int requestCode) {

        TextView field;

        if (requestCode == 38)
            field = reference.projectField;
        else if (requestCode == 41)
            field = reference.costCentreField;
        else
            return;

        field.setError(reference.getString(R.string.aa_error_title));
    }

    public void onSuccess(int requestCode, List<?> responseObjects) {

        // An empty result leaves the old list, any error and the visibility as they were.
        if (responseObjects.isEmpty())
            return;

        if (requestCode != 38 && requestCode != 41)
            return;

        boolean projectCodeRequest = requestCode == 38;
        TextView relevantFieldView = projectCodeRequest ? reference.projectField : reference.costCentreField;
        relevantFieldView.setError(null);

        List<Object> rawList;
        if (projectCodeRequest) {

            reference.projectList.clear();
            rawList = (List<Object>)(List)reference.projectList;
        }

        else {

            reference.costCentreList.clear();
            rawList = (List<Object>)(List)reference.costCentreList;
        }

        // The cast through the raw List lets the untyped response objects be appended to the typed
        // list, which is cleared in place rather than replaced.
        rawList.addAll(responseObjects);

        int scrollViewVisibility = View.VISIBLE;
        View relevantTitleView = projectCodeRequest ? reference.projectTitleView : reference.costCentreTitleView;

        relevantTitleView.setVisibility(scrollViewVisibility);
        relevantFieldView.setVisibility(scrollViewVisibility);
    }
}
