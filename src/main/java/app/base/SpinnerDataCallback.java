/*
 * Receives API results for two requests and fills the matching spinner adapter. A successful
 * response is parsed from JSON into model objects and wrapped as spinner items for the adapter.
 * The same array is then reported to the listener as a list. A failed response only notifies the
 * listener. Adapters and listener are held weakly, so this callback does not keep them reachable
 * once nothing else references them.
 */
package app.base;

import app.http.ApiResult;
import app.http.ResponseCallback;

import fi.obroren.issuing.adapter.CostCenterSpinnerAdapter;
import fi.obroren.issuing.adapter.CostCentreSpinnerItem;
import fi.obroren.issuing.adapter.ProjectSpinnerAdapter;
import fi.obroren.issuing.adapter.ProjectSpinnerItem;
import fi.obroren.issuing.adapter.SpinnerItem;
import fi.obroren.model.CostCentre;
import fi.obroren.model.ProjectCode;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public final class SpinnerDataCallback implements ResponseCallback
{
    /**
     * Raw WeakReferences, so each get() needs a cast and returns null once the referent has been
     * collected.
     */
    public final WeakReference projectAdapterRef;
    public final WeakReference costCentreAdapterRef;
    public final WeakReference listenerRef;

    public SpinnerDataCallback(ProjectSpinnerAdapter projectAdapter, CostCenterSpinnerAdapter costCentreAdapter, SpinnerDataListener listener)
    {
        projectAdapterRef = new WeakReference<>(projectAdapter);
        costCentreAdapterRef = new WeakReference<>(costCentreAdapter);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleResponse(ApiResult result)
    {
        // Only ordinals 37 and 40 are handled; any other request code matches no case and is
        // ignored.
        switch (androidx.fragment.app.EnumCodes.ordinal(result.requestCode))
        {
            // Project codes
            case 37:
                // Status 1 is taken as success; any other value goes to the failure branch.
                if (result.status == 1)
                {
                    final ProjectSpinnerAdapter projectAdapter = (ProjectSpinnerAdapter) projectAdapterRef.get();
                    // If the adapter was collected the response is dropped and the listener is not
                    // told, even though the request succeeded.
                    if (projectAdapter != null)
                    {
                        ProjectCode[] projectCodes = ProjectCode.fromJson(result.message);
                        projectAdapter.setItems(SpinnerItem.createItems(projectCodes, ProjectSpinnerItem.class));
                        SpinnerDataListener listener = (SpinnerDataListener) listenerRef.get();
                        if (listener != null)
                        {
                            listener.onSuccess(38, Arrays.asList(projectCodes));
                        }
                    }
                }
                else
                {
                    // Failure is reported without checking the adapter, so the listener hears of
                    // it even after the adapter is gone.
                    SpinnerDataListener listener = (SpinnerDataListener) listenerRef.get();
                    if (listener != null)
                        listener.onFailure(38);
                }
                break;

            // Cost centres
            case 40:
                if (result.status == 1)
                {
                    final CostCenterSpinnerAdapter costCentreAdapter = (CostCenterSpinnerAdapter) costCentreAdapterRef.get();
                    if (costCentreAdapter != null)
                    {
                        CostCentre[] costCentres = CostCentre.fromJson(result.message);
                        costCentreAdapter.setItems(SpinnerItem.createItems(costCentres, CostCentreSpinnerItem.class));
                        SpinnerDataListener listener = (SpinnerDataListener) listenerRef.get();
                        if (listener != null)
                        {
                            listener.onSuccess(41, Arrays.asList(costCentres));
                        }
                    }
                }
                else
                {
                    SpinnerDataListener listener = (SpinnerDataListener) listenerRef.get();
                    if (listener != null)
                        listener.onFailure(41);
                }
                break;
        }
    }
}
