// Stand-in for the Google Maps SDK (GoogleMap). No map data or renderer: it keeps the overlays,
// camera and listeners the code hands it, moves the camera at once (no animation frames) and
// reports camera moves, taps and drags (from its MapView's touch events) the way the SDK does.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }
    public int getMapType() { return mapType; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setMapType(int type) { mapType = type; view.invalidate(); }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; view.invalidate(); }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { moveStartedListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { moveListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { idleListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * Here the camera moves at once, the duration is ignored, and onFinish runs before this
     * returns; onCancel is never called. The SDK instead animates over durationMs and calls back
     * later on the main thread.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Every animateCamera call, including the app's own, reports REASON_API_ANIMATION here.
        // The SDK reports REASON_DEVELOPER_ANIMATION for camera changes the app asks for.
        move(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
        if (callback != null) callback.onFinish();
    }

    /** Listeners see the old camera when the move starts and the new one on move and idle. */
    private void move(CameraUpdate update, int reason) {
        CameraPosition next = update.change.apply(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
        // Zoom is held to 2..21 here for every place and map type, while the SDK's limits depend
        // on both.
        camera = new CameraPosition(next.target, Math.max(2, Math.min(21, next.zoom)));
        view.invalidate();
        if (moveListener != null) moveListener.onCameraMove();
        if (reason != OnCameraMoveStartedListener.REASON_GESTURE && idleListener != null) idleListener.onCameraIdle();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, view);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options, view);
        circles.add(c);
        view.invalidate();
        return c;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, view);
        polylines.add(p);
        view.invalidate();
        return p;
    }

    public void clear() {
        for (Marker m : getMarkers()) m.remove();
        for (Circle c : getCircles()) c.remove();
        for (Polyline p : getPolylines()) p.remove();
    }

    /** The markers on the map (not removed), oldest first. */
    public List<Marker> getMarkers() {
        // The SDK's GoogleMap has no way to list its markers, circles or polylines; these getters
        // exist only here. They also prune removed objects from the kept lists.
        List<Marker> list = new ArrayList<>();
        for (Marker m : markers) if (!m.isRemoved()) list.add(m);
        markers.retainAll(list);
        return list;
    }

    public List<Circle> getCircles() {
        List<Circle> list = new ArrayList<>();
        for (Circle c : circles) if (!c.isRemoved()) list.add(c);
        circles.retainAll(list);
        return list;
    }

    public List<Polyline> getPolylines() {
        List<Polyline> list = new ArrayList<>();
        for (Polyline p : polylines) if (!p.isRemoved()) list.add(p);
        polylines.retainAll(list);
        return list;
    }

    /** A tap at view pixels: the top visible marker under it, else the map. */
    void tap(float x, float y) {
        Marker hit = null;
        for (Marker m : getMarkers()) {
            if (m.isVisible() && view.iconRect(m).contains((int) x, (int) y)
                    && (hit == null || m.zIndex >= hit.zIndex)) {
                hit = m;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                // Default: the info window opens when the adapter gives one, and the camera centres.
                if (infoWindowAdapter != null && view.infoWindow(hit) != null) hit.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A finger drag by dx, dy pixels; the first step of a drag starts a gesture move. */
    void drag(float dx, float dy, boolean first) {
        final LatLng target = getProjection().fromScreenLocation(
                new Point((int) (view.getWidth() / 2f - dx), (int) (view.getHeight() / 2f - dy)));
        if (first && moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        camera = new CameraPosition(target, camera.zoom);
        view.invalidate();
        if (moveListener != null) moveListener.onCameraMove();
    }

    void dragEnd() {
        if (idleListener != null) idleListener.onCameraIdle();
    }
}
