// Stand-in for the Google Maps SDK (Projection): Web Mercator between degrees and screen pixels for
// one camera position; a 256 dp world tile at zoom 0, doubling with each zoom step.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double scale, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        scale = 256 * density * Math.pow(2, camera.zoom);
        centerX = x(camera.target) * scale;
        centerY = y(camera.target) * scale;
    }

    /** Longitude as 0..1 across the world. */
    static double x(LatLng p) {
        return p.longitude / 360 + 0.5;
    }

    /** Latitude as 0..1 down the world (Mercator, cut at ±85.05°). */
    static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, p.latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, (x - 0.5) * 360);
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(x(p) * scale - centerX + width / 2.0),
                (int) Math.round(y(p) * scale - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        return fromWorld((p.x - width / 2.0 + centerX) / scale, (p.y - height / 2.0 + centerY) / scale);
    }

    /** Pixels per metre at the given latitude. */
    double pixelsPerMetre(double latitude) {
        return scale / (40075016.686 * Math.cos(Math.toRadians(latitude)));
    }
}
