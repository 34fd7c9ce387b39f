package fi.obroren.issuing.adapter;

import android.text.TextUtils;

import data.ParcelableModel;

import fi.obroren.model.ProjectCode;

/**
 * Wraps a ProjectCode for the spinner with the label "code-name", for example "P7-Roads"; an empty
 * code leaves just the name.
 */
public class ProjectSpinnerItem extends SpinnerItem<ProjectCode> {
    public ProjectCode project;

    public static String formatLabel(ProjectCode projectCode) {
        return projectCode.ProjectCode +
                (TextUtils.isEmpty(projectCode.ProjectCode) ? "" : "-") +
                projectCode.Name;
    }

    @Override
    public final String getLabel() {
        return formatLabel(project);
    }

    @Override
    public final void setSource(ParcelableModel object) {
        // Passing anything but a ProjectCode throws ClassCastException.
        project = (ProjectCode) object;
    }
}
