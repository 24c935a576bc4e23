// Stand-in for the Google Maps SDK (CameraUpdateFactory). Zoom stays within 2..21.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each factory method returns an update whose lambda the map runs later against its current
 * camera, width, height and density; the Google Maps SDK throws when this factory is used before
 * the Maps SDK is initialized, but this stub makes no such check.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom - 1));
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(target, c.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(target, zoom));
    }

    /** Fits the bounds into the map less padding on each side; the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((c, w, h, d) -> {
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, w - 2 * padding, h - 2 * padding, d);
        });
    }

    /** Fits the bounds into a width x height box (less padding) at the centre of the map. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((c, w, h, d) -> fit(bounds, width - 2 * padding, height - 2 * padding, d));
    }

    private static CameraPosition fit(LatLngBounds b, int boxWidth, int boxHeight, float density) {
        if (boxWidth <= 0 || boxHeight <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double dx = Projection.x(b.northeast) - Projection.x(b.southwest);
        double dy = Projection.y(b.southwest) - Projection.y(b.northeast);
        double world = 256 * density;
        double zoom = Math.min(Math.log(boxWidth / (dx * world)), Math.log(boxHeight / (dy * world))) / Math.log(2);
        LatLng center = Projection.fromWorld((Projection.x(b.northeast) + Projection.x(b.southwest)) / 2,
                (Projection.y(b.northeast) + Projection.y(b.southwest)) / 2);
        return new CameraPosition(center, (float) Math.min(21, zoom));
    }
}
