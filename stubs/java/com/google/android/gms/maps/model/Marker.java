// Stand-in for the Google Maps SDK (Marker): keeps what the code sets and redraws its map view.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private static int sNextId;
    private final String id = "m" + sNextId++;
    private final View host;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true, infoWindowShown, removed;
    public final float anchorU, anchorV, zIndex;

    /** Made by the stand-in GoogleMap.addMarker; host is the map view to redraw. */
    public Marker(MarkerOptions o, View host) {
        if (o.position == null) throw new IllegalArgumentException("no position");
        this.host = host;
        position = o.position;
        icon = o.icon;
        rotation = o.rotation;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        zIndex = o.zIndex;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getRotation() { return rotation; }
    public boolean isVisible() { return visible; }
    public boolean isRemoved() { return removed; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void setPosition(LatLng latLng) { position = latLng; host.invalidate(); }
    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; host.invalidate(); }
    public void setRotation(float degrees) { rotation = degrees; host.invalidate(); }
    public void setVisible(boolean v) { visible = v; host.invalidate(); }
    public void showInfoWindow() { infoWindowShown = !removed; host.invalidate(); }
    public void hideInfoWindow() { infoWindowShown = false; host.invalidate(); }
    public void remove() { removed = true; infoWindowShown = false; host.invalidate(); }
}
