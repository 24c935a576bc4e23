// Stand-in for the Google Maps SDK (MapView). No tiles: a plain background (light for the normal
// map, dark for the hybrid one) with the circles, lines, marker icons and open info windows drawn
// where the camera puts them. A tap and a drag on it reach the map's listeners as the SDK's would.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        setWillNotDraw(false);
    }

    /**
     * The lifecycle calls do nothing here, and onDestroy only clears the overlays. The SDK's
     * MapView needs these calls forwarded in order to work.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** The map is handed over on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Only one-finger drags and taps are handled here, and UiSettings is never consulted. The
        // SDK also zooms on pinch and double tap, and can rotate and tilt.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean first = !dragging;
                if (dragging || Math.hypot(e.getX() - downX, e.getY() - downY) > slop) {
                    dragging = true;
                    map.drag(e.getX() - lastX, e.getY() - lastY, first);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.dragEnd();
                else map.tap(e.getX(), e.getY());
                return true;
            default:
                return true;
        }
    }

    /** Where the marker's icon lies in view pixels (empty when the icon cannot be made). */
    Rect iconRect(Marker m) {
        Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
        if (b == null) return new Rect();
        Point p = map.getProjection().toScreenLocation(m.getPosition());
        int left = (int) (p.x - m.anchorU * b.getWidth()), top = (int) (p.y - m.anchorV * b.getHeight());
        return new Rect(left, top, left + b.getWidth(), top + b.getHeight());
    }

    View infoWindow(Marker m) {
        GoogleMap.InfoWindowAdapter a = map.infoWindowAdapter;
        if (a == null) return null;
        View v = a.getInfoWindow(m);
        return v != null ? v : a.getInfoContents(m);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? 0xFFEDEAE2 : 0xFF3B4A35);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.FILL);
        // Circles get only their fill here. The SDK also draws an outline at strokeWidth, black by
        // default.
        for (Circle c : map.getCircles()) {
            Point p = projection.toScreenLocation(c.getCenter());
            paint.setColor(c.getFillColor());
            canvas.drawCircle(p.x, p.y, (float) (c.getRadius() * projection.pixelsPerMetre(c.getCenter().latitude)), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.getPolylines()) {
            Path path = new Path();
            for (LatLng l : line.getPoints()) {
                Point p = projection.toScreenLocation(l);
                if (path.isEmpty()) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.width);
            canvas.drawPath(path, paint);
        }
        List<Marker> markers = map.getMarkers();
        Collections.sort(markers, (a, b) -> Float.compare(a.zIndex, b.zIndex));
        for (Marker m : markers) {
            Rect r = iconRect(m);
            if (!m.isVisible() || r.isEmpty()) continue;
            canvas.save();
            canvas.rotate(m.getRotation(), r.left + m.anchorU * r.width(), r.top + m.anchorV * r.height());
            canvas.drawBitmap(m.getIcon().getBitmap(getContext()), r.left, r.top, null);
            canvas.restore();
            View window = m.isInfoWindowShown() ? infoWindow(m) : null;
            if (window != null) {
                window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                canvas.save();
                canvas.translate(r.centerX() - window.getWidth() / 2f, r.top - window.getHeight());
                window.draw(canvas);
                canvas.restore();
            }
        }
    }
}
