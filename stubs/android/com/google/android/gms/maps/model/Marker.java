// Stand-in for the Maps SDK's com.google.android.gms.maps.model.Marker (Google Play services can't run here):
// a marker held by the stand-in GoogleMap; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Nothing is drawn, so the anchor and the z-index change nothing here. */
    public void setAnchor(float u, float v) {
    }

    public void setZIndex(float zIndex) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible && map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
        }
    }

    public void remove() {
        map.markers.remove(this);
        if (map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
        }
    }

    /** An info window opens only for a marker with a title; one window shows at a time. */
    public void showInfoWindow() {
        if (title != null && visible && map.markers.contains(this)) {
            map.infoWindowMarker = this;
        }
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }
}
