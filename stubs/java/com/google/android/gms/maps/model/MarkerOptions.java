// Stand-in for the Google Maps SDK (MarkerOptions).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f, rotation, zIndex;

    /**
     * Null is stored here; the Maps SDK throws IllegalArgumentException on it.
     */
    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions rotation(float degrees) { rotation = degrees; return this; }
    public MarkerOptions zIndex(float z) { zIndex = z; return this; }
}
