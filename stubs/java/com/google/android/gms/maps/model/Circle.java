// Stand-in for the Google Maps SDK (Circle): keeps what the code sets and redraws its map view.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Circle {
    private static int sNextId;
    private final String id = "ci" + sNextId++;
    private final View host;
    private LatLng center;
    private double radius;
    private int fillColor;
    private boolean removed;
    public final float strokeWidth;

    /** Made by the stand-in GoogleMap.addCircle; host is the map view to redraw. */
    public Circle(CircleOptions o, View host) {
        this.host = host;
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeWidth = o.strokeWidth;
    }

    public String getId() { return id; }
    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getFillColor() { return fillColor; }
    public boolean isRemoved() { return removed; }

    public void setCenter(LatLng c) { center = c; host.invalidate(); }
    public void setRadius(double metres) { radius = metres; host.invalidate(); }
    public void setFillColor(int color) { fillColor = color; host.invalidate(); }
    public void remove() { removed = true; host.invalidate(); }
}
