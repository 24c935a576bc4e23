/*
 * Exercises the Google implementation of IMapView on a bare activity under Robolectric: markers
 * and clustering, touch and camera listeners, circles and lines addressed by string handles, step
 * and smooth playback animations, route drawing and place search. load() runs before each test: it
 * attaches the MapView, waits for both the IMapView load callback and the GoogleMap, then centres
 * at zoom 15. The google field is the underlying GoogleMap, read to check what the interface calls
 * drew, and events collects listener callbacks as strings in the order they arrive.
 */
package cn.zalvotec.mapbase.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.zalvotec.base.bean.Address;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.R;
import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnSearchAddressListener;
import cn.zalvotec.mapbase.listener.OnSearchPlaceIdForLanlonListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.zalvotec.indiamarket.ytmb.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoogleMapViewTest {
    private Activity activity;
    private IMapView map;
    private GoogleMap google;
    private MapView view;
    /**
     * Callbacks are recorded as strings such as "marker 2" or "zoom 15.5" and checked for
     * membership.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void load() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        map = MapFactory.getMapInstance(activity.getApplicationContext());
        // The third argument is the load callback that load() waits on.
        view = (MapView) map.createMapView(activity, null, () -> events.add("loaded"));
        activity.setContentView(view);
        view.getMapAsync(m -> google = m);
        // A width above zero means layout has run, so projections give real screen coordinates.
        Platform.waitFor(() -> events.contains("loaded") && google != null && view.getWidth() > 0);
        // A fixed centre and zoom make screen positions in the tests predictable.
        map.setCenter(new LocationData(22.5, 114.0), false, 15);
    }

    /**
     * The tag is what the marker click listener receives, so item 2 reports "marker 2".
     */
    private MarkerItem item(double lat, double lng, long tag) {
        ImageView v = new ImageView(activity);
        v.setImageResource(R.mipmap.icon_car_move);
        return new MarkerItem(new LocationData(lat, lng), v, tag);
    }

    private void touch(float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A MOVE is sent only when the end point differs, so equal start and end give a tap and
        // anything else gives a drag.
        if (toX != x || toY != y) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void tapAt(LatLng p) {
        Point s = google.getProjection().toScreenLocation(p);
        // Five pixels above the point, so the tap hits the marker icon above its anchor.
        touch(s.x, s.y - 5, s.x, s.y - 5);
    }

    @Test
    public void markersClustersListenersAndCamera() {
        map.setOnMapClickListener(() -> events.add("map"));
        map.setOnMapTouchListener(() -> events.add("touch"));
        map.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
            @Override public void onMapStatusChange(float zoom) { events.add("zoom " + zoom); }
            @Override public void onMapStatusChangeFinish(LocationData center) { }
            @Override public void onMapStatusChangeFinish(float zoom) { }
        });
        List<MarkerItem> items = Arrays.asList(item(22.5, 114.0, 1), item(22.51, 114.01, 2), item(22.49, 113.99, 3));
        map.addMoreMarker(items, 2, tag -> events.add("marker " + tag), true);
        // One Google marker per item.
        assertEquals(3, google.getMarkers().size());

        tapAt(new LatLng(22.51, 114.01));
        // A tap in the top-left corner, away from every marker, reports a map click.
        touch(5, 5, 5, 5);
        assertTrue(events.toString(), events.containsAll(Arrays.asList("marker 2", "map")));
        double before = google.getCameraPosition().target.longitude;
        // Dragging 60 px to the right brings land from the west into view, so the camera target's
        // longitude falls.
        touch(100, 100, 160, 100);
        assertTrue(events.contains("touch"));
        assertTrue(google.getCameraPosition().target.longitude < before);

        // Fitting keeps every point on the screen; a redraw without item 3 removes its marker.
        map.setMapBounds(Arrays.asList(new LocationData(22.0, 113.5), new LocationData(23.0, 114.5)), 500, 500, false);
        Point ne = google.getProjection().toScreenLocation(new LatLng(23.0, 114.5));
        // The north-east corner projects inside the window's width and below its top edge.
        assertTrue(ne.x > 0 && ne.x < activity.getWindow().getDecorView().getWidth() && ne.y > 0);
        map.zoomIn(true);
        // Zooming in fires the status-change listener with the new zoom.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("zoom")));
        // Redrawing with the first two items leaves two markers.
        map.addMoreMarker(items.subList(0, 2), 2, tag -> events.add("marker " + tag), true);
        assertEquals(2, google.getMarkers().size());

        // More than ten devices close together show as one count marker; a tap on it zooms in.
        List<MarkerItem> many = new ArrayList<>();
        // Twelve items about 11 m apart in latitude (0.0001° each), close enough at zoom 10 to
        // gather into one count marker.
        for (int i = 0; i < 12; i++) many.add(item(22.5 + i * 0.0001, 114.0, 100 + i));
        map.setCenter(new LocationData(22.5, 114.0), false, 10);
        map.addMoreMarkerGather(many, tag -> events.add("marker " + tag));
        assertEquals(1, google.getMarkers().size());
        tapAt(google.getMarkers().get(0).getPosition());
        // The tap on the count marker raised the zoom above 10.
        assertTrue(google.getCameraPosition().zoom > 10);

        map.setMapType(false);
        map.setTrafficEnabled(true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, google.getMapType());
        assertTrue(google.isTrafficEnabled());
        // 0.01° of latitude on a 6371 km sphere is about 1112 m; the tolerance is 1 m.
        assertEquals(1112, map.getDistance(new LocationData(22.5, 114.0), new LocationData(22.51, 114.0)), 1);
    }

    @Test
    public void overlaysPlaybackRouteAndPlaceSearch() throws Exception {
        LocationData a = new LocationData(22.5, 114.0), b = new LocationData(22.51, 114.0), c = new LocationData(22.51, 114.01);
        // drawCircle returns a handle string that the later move and remove calls take.
        String circle = map.drawCircle(a, 300, Color.argb(30, 255, 0, 0));
        map.moveCircle(circle, b, Color.argb(10, 255, 0, 0));
        assertEquals(new LatLng(22.51, 114.0), google.getCircles().get(0).getCenter());
        // The fill's alpha is the 10 given to moveCircle, not the 30 it was drawn with.
        assertEquals(10, Color.alpha(google.getCircles().get(0).getFillColor()));
        String line = map.drawLine(Arrays.asList(a, b), Color.RED, 4);
        map.moveLine(line, Arrays.asList(a, c));
        // moveLine replaced the points, so the second point is now c.
        assertEquals(new LatLng(22.51, 114.01), google.getPolylines().get(0).getPoints().get(1));
        map.removeLine(line);
        map.removeCircle(circle);
        assertTrue(google.getCircles().isEmpty() && google.getPolylines().isEmpty());
        // Three points and two colours give one polyline per segment, coloured in order, so the
        // second is blue.
        map.drawLine(Arrays.asList(a, b, c), Arrays.asList(Color.GREEN, Color.BLUE), 5);
        assertEquals(Color.BLUE, google.getPolylines().get(1).getColor());
        map.setMyLocation(c);
        // The location marker is the first marker.
        assertEquals(new LatLng(22.51, 114.01), google.getMarkers().get(0).getPosition());

        // Step animation: the marker runs from a to b, then jumps to a point with the line behind it.
        map.initAnimation(a, b, R.mipmap.icon_car_move, () -> events.add("step end"), 50, Color.GREEN, true);
        map.startAnimation();
        // The paused main looper is advanced two seconds so the step animation can run and call
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.contains("step end"));
        String jumped = map.jumpToPoint(Arrays.asList(a, b, c), 2, Color.GREEN, 7, true);
        // Marker 1 is the jump marker; b to c keeps the latitude and heads east, so its rotation
        // is 90°.
        assertEquals(90f, google.getMarkers().get(1).getRotation(), 1);
        // cleanMarker returns true for a handle it knows.
        assertTrue(map.cleanMarker(jumped));

        // Smooth playback reports every point it passes and draws its trail in the given colour.
        final List<Integer> progress = new ArrayList<>();
        map.initNewAnim(Arrays.asList(a, b, c, a), R.mipmap.icon_car_move, 0, 500, new NewAnimListener() {
            // Each index is recorded only once, keeping the order in which they were first
            // reported.
            @Override public void progress(int index) { if (!progress.contains(index)) progress.add(index); }
            @Override public void animationEnd() { events.add("play end"); }
        }, 0, 5, 3000, true, Color.MAGENTA);
        map.startNewAnim();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Indices 1, 2 and 3 are reported, that is, every point after the start.
        assertEquals(Arrays.asList(1, 2, 3), progress);
        assertTrue(events.contains("play end"));
        // The trail is the most recently added polyline.
        Polyline trail = google.getPolylines().get(google.getPolylines().size() - 1);
        assertEquals(Color.MAGENTA, trail.getColor());
        map.setProgress(1);
        // Progress 1 trims the trail to points 0 and 1.
        assertEquals(2, trail.getPoints().size());
        map.stopNewAnim(true);

        // An encoded route (two points) is drawn between start and end markers.
        map.serachPlan(R.mipmap.icon_car_move, R.mipmap.icon_car_stop, a, c, "_p~iF~ps|U_ulLnnqC");
        // The route is the last polyline; its points come from the encoded string, not from a and
        // c.
        Polyline route = google.getPolylines().get(google.getPolylines().size() - 1);
        assertEquals(new LatLng(38.5, -120.2), route.getPoints().get(0));
        assertEquals(new LatLng(40.7, -120.95), route.getPoints().get(1));

        // The place catalogue is emptied and given two places for the searches below.
        Places.clearPlaces();
        Places.addPlace(Place.builder().setId("p1").setName("Harbour Tower").setAddress("1 Quay Road").setLatLng(new LatLng(22.3, 114.2)).build());
        Places.addPlace(Place.builder().setId("p2").setName("Hill Park").setAddress("9 Hill Road").setLatLng(new LatLng(22.4, 114.1)).build());
        final List<Address> found = new ArrayList<>();
        // "quay" is expected to find only Harbour Tower, through its address, since found must
        // hold exactly two entries after the id lookup adds one.
        map.searchAddress("quay", null, new OnSearchAddressListener() {
            @Override public void success(List<Address> list) { found.addAll(list); }
            @Override public void fail() { events.add("search failed"); }
        });
        OnSearchPlaceIdForLanlonListener byId = new OnSearchPlaceIdForLanlonListener() {
            @Override public void success(Address address) { found.add(address); }
            @Override public void fail() { events.add("id failed"); }
        };
        map.searchPlaceIdForLatlon("p2", byId);
        Platform.waitFor(() -> found.size() == 2);
        assertEquals("Harbour Tower", found.get(0).keyword);
        assertEquals("p1", found.get(0).placeId);
        // 22.4 is the latitude of p2, found by id.
        assertEquals(22.4, found.get(1).latitude, 1e-9);
        // An empty keyword is reported through fail().
        map.searchAddress("", null, new OnSearchAddressListener() {
            @Override public void success(List<Address> list) { }
            @Override public void fail() { events.add("search failed"); }
        });
        Platform.waitFor(() -> events.contains("search failed"));
        // An unknown place id is reported as a failure.
        map.searchPlaceIdForLatlon("p9", byId);
        Platform.waitFor(() -> events.contains("id failed"));
    }

    @Test
    public void handlesCleanUpsAndMoveFinish() {
        LocationData a = new LocationData(22.5, 114.0), b = new LocationData(22.51, 114.0), c = new LocationData(22.51, 114.01);
        // Lines drawn at once keep their own handles: removing one leaves the other; an opaque colour
        // is applied.
        String l1 = map.drawLine(Arrays.asList(a, b), Color.RED, 4), l2 = map.drawLine(Arrays.asList(b, c), Color.RED, 4);
        map.removeLine(l1);
        map.moveLine(l2, Arrays.asList(b, a), Color.BLUE);
        // Only l2 is left, and it carries the colour given to moveLine.
        assertEquals(1, google.getPolylines().size());
        assertEquals(Color.BLUE, google.getPolylines().get(0).getColor());
        map.removeLine(l2);

        // Cleaning another marker keeps the animation marker, so a new step reuses it.
        map.initAnimation(a, b, R.mipmap.icon_car_move, null, 50, Color.GREEN, true);
        // The stop marker is cleaned and true is returned.
        assertTrue(map.cleanMarker(map.addMarker(c, R.mipmap.icon_car_stop, 0)));
        map.initAnimation(b, c, R.mipmap.icon_car_move, null, 50, Color.GREEN, true);
        // The second step reuses the animation marker instead of adding another one.
        assertEquals(1, google.getMarkers().size());

        // After cleanNewAnim and after a route is destroyed, the overlays drawn next are shown.
        map.setMyLocation(a);
        map.cleanNewAnim();
        map.setMyLocation(b);
        // The location set after cleanNewAnim is shown as the first marker.
        assertEquals(new LatLng(22.51, 114.0), google.getMarkers().get(0).getPosition());
        map.serachPlan(R.mipmap.icon_car_move, R.mipmap.icon_car_stop, a, c, "_p~iF~ps|U_ulLnnqC");
        map.serachPlanDestory();
        // Destroying the route removes its markers, leaving one marker.
        assertEquals(1, google.getMarkers().size());
        map.serachPlan(R.mipmap.icon_car_move, R.mipmap.icon_car_stop, a, c, "_p~iF~ps|U_ulLnnqC");
        // A route drawn after serachPlanDestory shows its single polyline.
        assertEquals(1, google.getPolylines().size());

        // A pan reports where the camera stopped.
        final List<LocationData> centres = new ArrayList<>();
        map.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
            @Override public void onMapStatusChange(float zoom) { }
            @Override public void onMapStatusChangeFinish(LocationData center) { centres.add(center); }
            @Override public void onMapStatusChangeFinish(float zoom) { }
        });
        touch(100, 100, 160, 100);
        LatLng target = google.getCameraPosition().target;
        // The drag produces exactly one finish callback.
        assertEquals(1, centres.size());
        // The reported centre's longitude equals the camera target's.
        assertEquals(target.longitude, centres.get(0).Longitude, 1e-9);
    }
}
