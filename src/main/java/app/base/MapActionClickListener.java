package app.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdateFactory;
import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;
import com.google.android.gms.maps.model.Marker;

/**
 * Service point actions: mode 0 calls through the call dialog, mode 1 opens directions in Google Maps, and any other
 * mode centres the map on the point and shows its marker.
 */
public final class MapActionClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final IssuingMapActivity activity;
    public final ServicePoint data;

    public MapActionClickListener(IssuingMapActivity activity, ServicePoint data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;

    }

    @Override
    public final void onClick(View v) {
        switch(mode) {
            case 0:
                activity.showCallDialog(data.phoneNumber);
                break;
            case 1:
                String url = "http://maps.google.com/maps?daddr=" + data.address + ", " + data.postCode + " " + data.postArea + "&mode=d";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Pinning the Maps app class stops other apps from handling this. If it is
                // missing, ActivityNotFoundException shows a toast instead.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    activity.showToast(activity.getResources().getString(R.string.aa_map_google_maps_app_not_found));
                }
                break;
            default:
                LatLng servicePointLatLng = data.toLatLng();
                // The marker is looked up by the point.
                ClusterItemRenderer renderer = (ClusterItemRenderer) activity.clusterManager.getRenderer();
                Marker marker = renderer.getMarker(data);
                // The flag and listener are set before show() so the marker event is handled as a
                // selection from the list.
                activity.selectionFromList = true;
                activity.clusterManager.getMarkerCollection().setOnInfoWindowClickListener(new TargetListener(this));
                if (marker != null) {
                    IssuingMapActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(servicePointLatLng));
                    marker.showInfoWindow();
                } else {
                    // A point inside a cluster has no marker of its own: zoomed in, it gets one, and the
                    // renderer shows its info window then.
                    renderer.selected = data;
                    IssuingMapActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(servicePointLatLng, IssuingMapActivity.googleMap.getMaxZoomLevel()));
                }
                // The list is hidden only after the camera has moved.
                activity.hideListView(false);
                break;
        }

    }
}
