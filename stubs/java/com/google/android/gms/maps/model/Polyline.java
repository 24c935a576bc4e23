// Stand-in for the Google Maps SDK (Polyline): keeps what the code sets and redraws its map view.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private static int sNextId;
    private final String id = "pl" + sNextId++;
    private final View host;
    private List<LatLng> points;
    private int color, jointType;
    private boolean removed, roundCaps;
    public final float width, zIndex;

    /** Made by the stand-in GoogleMap.addPolyline; host is the map view to redraw. */
    public Polyline(PolylineOptions o, View host) {
        this.host = host;
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        zIndex = o.zIndex;
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return color; }
    public int getJointType() { return jointType; }
    public boolean isRemoved() { return removed; }
    public boolean hasRoundCaps() { return roundCaps; }

    public void setPoints(List<LatLng> p) { points = new ArrayList<>(p); host.invalidate(); }
    public void setColor(int c) { color = c; host.invalidate(); }
    public void setJointType(int type) { jointType = type; host.invalidate(); }
    public void setStartCap(RoundCap cap) { roundCaps = true; host.invalidate(); }
    public void setEndCap(RoundCap cap) { roundCaps = true; host.invalidate(); }
    public void remove() { removed = true; host.invalidate(); }
}
