/*
 * Drives the trail replay screen under Robolectric against a stub platform server that is started
 * before each test and stopped after it. The tests check the TrackList queries the screen sends,
 * the polylines, markers and info windows it draws on the Google map, its playback controls and
 * its range checks. A screen is opened either through a CC component call, whose started intent is
 * captured and built into an activity, or directly from an intent. Each opening waits for its map,
 * so the map and mapView fields always point at the latest screen. Server calls pile up over a
 * test, so query counts and lastQuery read the whole log, and later assertions depend on earlier
 * steps.
 */
package cn.zalvotec.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.map.R;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrailReplayActivityTest {
    /**
     * Device id used for the taxi, passed as the IMEI parameter, and expected back as the IMEI in
     * queries.
     */
    private static final long TAXI = 868120300000011L;
    private PlatformServer server;
    /**
     * Reassigned by mapOf on every opening, so tap, infoWindow and polyline checks read the most
     * recently opened screen.
     */
    private GoogleMap map;
    private MapView mapView;

    @Before
    public void start() {
        // A fresh server from the default seed gives each test an empty call log, which is why
        // rangeChecksAndFilterWithoutTrack can expect zero queries.
        server = Platform.start(Platform.defaultSeed());
        // Stores the second seeded user as the auto-login entry, so the screens run with a
        // logged-in user.
        SPUtil.putString("auto_login_key", server.array("users").get(1).toString());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Its coordinates are the ones the route check at the end of the first test expects as the
     * last point of the way.
     */
    private static Device taxi() {
        Device d = new Device(TAXI);
        d.TN = "Taxi 11";
        d.Icon = "car";
        d.LA = 28.645;
        d.LO = 77.195;
        return d;
    }

    /** The screen the call or intent starts, with its map loaded. */
    private TrailReplayActivity open(CC.Builder call, Intent intent) throws Exception {
        // With a component call, the call itself starts the screen; the intent it started is taken
        // from the application, so the parameters reach the activity exactly as the component
        // packs them.
        if (call != null) {
            call.build().call();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // setup() drives the lifecycle through resume before mapOf blocks until the map is ready.
        return mapOf(Robolectric.buildActivity(TrailReplayActivity.class, intent).setup().get());
    }

    private <T extends Activity> T mapOf(T a) throws Exception {
        // The MapView is taken as the first child of the map container in the activity's layout.
        mapView = (MapView) ((ViewGroup) a.findViewById(R.id.rl_map_container)).getChildAt(0);
        // Cleared first so the wait below cannot pass on the map of a screen opened earlier.
        map = null;
        mapView.getMapAsync(m -> map = m);
        Platform.waitFor(() -> map != null);
        return a;
    }

    private static CC.Builder replay(Device device, int mode) {
        return CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                .addParam("map_key_selected_device", device).addParam("map_key_trail_model", mode);
    }

    /**
     * Counts every TrackList call made since the server started, across all screens opened so far
     * in the test.
     */
    private int queries() {
        return (int) server.calls().stream().filter(c -> c.path.endsWith("Track/TrackList")).count();
    }

    private JsonObject lastQuery() {
        PlatformServer.Call last = null;
        // The last matching call wins; callers must wait for at least one TrackList query first,
        // since last is dereferenced below.
        for (PlatformServer.Call c : server.calls()) if (c.path.endsWith("Track/TrackList")) last = c;
        return last.json.getAsJsonObject();
    }

    private static long minutes(JsonObject q) {
        // Whole minutes between StartTime and EndTime; a range from 08:00 to 08:20 on the same day
        // gives 20.
        return Duration.between(time(q, "StartTime"), time(q, "EndTime")).toMinutes();
    }

    private static LocalDateTime time(JsonObject q, String key) {
        // Times are sent as date and time separated by a space; putting 'T' in its place makes an
        // ISO string that LocalDateTime.parse accepts.
        return LocalDateTime.parse(q.get(key).getAsString().replace(' ', 'T'));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap just above the point: a marker's icon stands on it. */
    private void tap(LatLng p) {
        Point s = map.getProjection().toScreenLocation(p);
        s.y -= 5;
        // Down and up at the same time and place count as a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.x, s.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, s.x, s.y, 0));
    }

    /** The text of the info window open on the map. */
    private String infoWindow() {
        // The adapter the screen installed is read from the map's field by reflection, because
        // GoogleMap offers only a setter for it.
        GoogleMap.InfoWindowAdapter adapter = ReflectionHelpers.getField(map, "infoWindowAdapter");
        for (Marker m : map.getMarkers()) {
            // Only the first marker with its window shown is read; its view's first two TextViews
            // are joined by a space, so "Stop 1" and "Karol Bagh" give "Stop 1 Karol Bagh".
            if (m.isInfoWindowShown()) {
                ViewGroup v = (ViewGroup) adapter.getInfoWindow(m);
                return ((TextView) v.getChildAt(0)).getText() + " " + ((TextView) v.getChildAt(1)).getText();
            }
        }
        // Null while no window is open, which the waits in the tests treat as not there yet.
        return null;
    }

    @Test
    public void replaysTheLastTripsWithStopsAlarmsSummaryAndPlayback() throws Exception {
        // Mode 10182 queries as soon as the screen opens, with no selector step.
        TrailReplayActivity a = open(replay(taxi(), 10182), null);
        Platform.waitFor(() -> !text(a, R.id.tv_route_start_addr).isEmpty() && !text(a, R.id.tv_route_end_addr).isEmpty());
        JsonObject q = lastQuery();
        // Gson prints the elements as JSON, so the numbers appear unquoted and the array keeps its
        // brackets: QueryType 1, TravelTimes 3, LocateType [1,3,0].
        assertEquals("1 3 [1,3,0]", q.get("QueryType") + " " + q.get("TravelTimes") + " " + q.get("LocateType"));
        assertEquals(View.GONE, a.findViewById(R.id.include_trail_replay_select).getVisibility());

        // Both trips without the base-station point: 11 points, coloured by the speed of each segment's end.
        assertEquals("02be02 409fff ff8000 ea0101 409fff 02be02 02be02 409fff 409fff 409fff", map.getPolylines().stream()
                .map(l -> Integer.toHexString(l.getColor()).substring(2)).collect(java.util.stream.Collectors.joining(" ")));
        assertEquals("Connaught Place", text(a, R.id.tv_route_start_addr));
        // Trip duration as hours and minutes.
        assertEquals("00:38", text(a, R.id.tv_route_duration));
        // Trip mileage (TM) restarts in the second trip; the client adds it up to the server's total.
        String total = text(a, R.id.tv_route_mileage);
        // Only the format, digits with one decimal followed by "km", is checked; the value is
        // reused below as the expected playback total.
        assertTrue(total, total.matches("\\d+\\.\\dkm"));

        // It plays through at once and stops at the end; dragging the bar shows that point, paused, with its address.
        SeekBar bar = a.findViewById(R.id.sb_play_progress);
        // Progress 10 is the last index of the 11 points, so playback reaches the end without any
        // click.
        Platform.waitFor(() -> bar.getProgress() == 10);
        // The resource the button's background was created from shows which icon it has; at the
        // end it shows the paused one.
        assertEquals(R.mipmap.btn_play_pause, shadowOf(a.findViewById(R.id.iv_play_button).getBackground()).getCreatedFromResId());
        assertEquals(total, text(a, R.id.tv_playback_total_journey));
        // The listener is called directly in the order a real drag fires it: start, change with
        // fromUser true, then stop.
        a.mOnSeekBarChangeListener.onStartTrackingTouch(bar);
        bar.setProgress(3);
        a.mOnSeekBarChangeListener.onProgressChanged(bar, 3, true);
        a.mOnSeekBarChangeListener.onStopTrackingTouch(bar);
        assertEquals("Taxi 11 65.0km/h", text(a, R.id.tv_playback_player_control_and_show_title) + " "
                + text(a, R.id.tv_playback_player_control_and_show_speed));
        // The address lookup is asynchronous, so the wait polls until the address text has
        // arrived.
        Platform.waitFor(() -> text(a, R.id.tv_playback_player_control_and_show_check_addr).contains(" of "));
        // Next moves from index 3 to 4, whose speed is 95.0 km/h.
        a.findViewById(R.id.iv_next_button).performClick();
        assertEquals("95.0km/h", text(a, R.id.tv_playback_player_control_and_show_speed));
        a.findViewById(R.id.iv_previous_button).performClick();
        a.findViewById(R.id.iv_previous_button).performClick();
        // Two steps back from index 4 land on 2.
        assertEquals(2, bar.getProgress());
        a.findViewById(R.id.iv_play_button).performClick();
        // After the click the button shows the playing icon, and the wait below shows playback
        // running to the end again.
        assertEquals(R.mipmap.btn_play_on, shadowOf(a.findViewById(R.id.iv_play_button).getBackground()).getCreatedFromResId());
        Platform.waitFor(() -> bar.getProgress() == 10);
        // Starting from 1x, each click on the speed row steps to 2x, then 3x, then wraps back to
        // 1x.
        for (String speed : new String[]{"2x", "3x", "1x"}) {
            a.findViewById(R.id.ll_playback_play_speed).performClick();
            assertEquals(speed, text(a, R.id.tv_playback_play_speed));
        }

        // The stop between the trips and the overspeed alarm open their info windows with the address.
        tap(new LatLng(28.6519, 77.1909));
        Platform.waitFor(() -> "Stop 1 Karol Bagh".equals(infoWindow()));
        tap(new LatLng(28.6433, 77.1996));
        Platform.waitFor(() -> infoWindow() != null && infoWindow().startsWith("Alarm ") && infoWindow().contains(" of "));

        // A second query in the same screen replaces the route: only the last trip's segments stay.
        a.findViewById(R.id.ll_playback_play_reset).performClick();
        a.findViewById(R.id.radiobutton_recently_1route).performClick();
        Thread.sleep(500);
        a.findViewById(R.id.btn_playback_confirm).performClick();
        // Waiting for both the second query and at most three lines keeps the colour check below
        // from reading the old route while it is being replaced.
        Platform.waitFor(() -> queries() == 2 && map.getPolylines().size() <= 3);
        // toHexString of an opaque colour gives eight digits starting with ff; substring(2) drops
        // that alpha byte so only RGB is compared.
        assertEquals("409fff 409fff 409fff", map.getPolylines().stream()
                .map(l -> Integer.toHexString(l.getColor()).substring(2)).collect(java.util.stream.Collectors.joining(" ")));

        // The head button (an agent's; hidden for this user, but its handler is the same) shows the way
        // from here to the device.
        a.findViewById(R.id.iv_head_right).performClick();
        // The head button's started intent is captured and then built as RouteActivity below.
        Intent route = shadowOf(a).getNextStartedActivity();
        // The location permission and an enabled GPS provider must both be in place before
        // RouteActivity is created, so that it can receive the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) a.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // mapOf moves map and mapView to the route screen, so the polyline checks below read its
        // map.
        mapOf(Robolectric.buildActivity(RouteActivity.class, route).setup().get());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6);
        here.setLongitude(77.2);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        Platform.waitFor(() -> map.getPolylines().size() == 1);
        java.util.List<LatLng> way = map.getPolylines().get(0).getPoints();
        // Nine points run from the simulated position to the device.
        assertEquals(9, way.size());
        // The first point is the simulated fix (28.6, 77.2) and the last is taxi()'s position; the
        // sums are compared within 1e-6.
        assertEquals(28.6 + 77.2, way.get(0).latitude + way.get(0).longitude, 1e-6);
        assertEquals(28.645 + 77.195, way.get(8).latitude + way.get(8).longitude, 1e-6);
    }

    @Test
    public void eachModeSetsItsRangeAndQueries() throws Exception {
        // the last trip; 24 h; 48 h; this week from Sunday 00:00; last week Sunday 00:00 to Saturday 23:59
        int[] modes = {10181, 10183, 10184, 10185, 10186};
        // Each pass opens a new screen on the same server, so after pass i the log holds i + 1
        // queries.
        for (int i = 0; i < modes.length; i++) {
            TrailReplayActivity a = open(replay(taxi(), modes[i]), null);
            int n = i + 1;
            Platform.waitFor(() -> queries() == n);
            JsonObject q = lastQuery();
            // Only the last-trip mode asks by trip count (type 1 with one trip); the others ask by
            // time range (type 2).
            assertEquals(modes[i] == 10181 ? 1 : 2, q.get("QueryType").getAsInt());
            if (modes[i] == 10181) assertEquals(1, q.get("TravelTimes").getAsInt());
            // 10183 gives 1440 × 1 = 1440 minutes (24 h); 10184 gives 1440 × 2 = 2880 minutes (48
            // h).
            if (modes[i] == 10183 || modes[i] == 10184) assertEquals(1440 * (modes[i] - 10182), minutes(q));
            // 7 × 1440 − 1 = 10079 minutes, which is Sunday 00:00 up to Saturday 23:59.
            if (modes[i] == 10186) assertEquals(7 * 1440 - 1, minutes(q));
            if (modes[i] == 10185) {
                // The start is converted from UTC to local time before its weekday is read,
                // because the range goes out in UTC.
                LocalDateTime start = LocalDateTime.parse(TimeZoneUtil.GetGMTStrFromUTCStr(q.get("StartTime").getAsString(), "").replace(' ', 'T'));
                assertEquals(java.time.DayOfWeek.SUNDAY + " 00:00", start.getDayOfWeek() + " " + start.toLocalTime());
                assertTrue(minutes(q) < 7 * 1440);
            }
        }
        // "More" leaves the selector open without a query.
        TrailReplayActivity more = open(replay(taxi(), 10187), null);
        assertEquals(View.VISIBLE, more.findViewById(R.id.include_trail_replay_select).getVisibility());
        // Still five queries, so opening in mode 10187 sent none.
        assertEquals(5, queries());
        // A given range goes out as it is.
        Intent given = new Intent().putExtra("map_key_selected_device", taxi()).putExtra("map_key_trail_model", 10188)
                .putExtra("map_key_trail_model_time", "2026-12-17 08:00,2026-12-17 08:20");
        // Built directly from the intent, with no component call involved.
        TrailReplayActivity fixed = open(null, given);
        Platform.waitFor(() -> map.getPolylines().size() == 6);
        // The given range reaches the server unchanged.
        assertEquals("2026-12-17 08:00 2026-12-17 08:20", lastQuery().get("StartTime").getAsString() + " " + lastQuery().get("EndTime").getAsString());
        assertEquals(View.GONE, fixed.findViewById(R.id.iv_head_right).getVisibility());
        // An alarm message's replay: device by IMEI and icon, its name, the UTC range as given.
        TrailReplayActivity alarm = open(CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                .addParam("IMEI", TAXI).addParam("Icon", "car").addParam("terName", "Taxi 11 SOS")
                .addParam("start_time", "2026-12-17 08:25").addParam("end_time", "2026-12-17 08:40"), null);
        // The main looper's clock only moves when the test advances it, so idleFor lets the
        // delayed request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it asks 100 ms after the map loads
        Platform.waitFor(() -> map.getPolylines().size() == 3);
        // The IMEI prints unquoted because it is a JSON number.
        assertEquals(TAXI + " 2 2026-12-17 08:25", lastQuery().get("IMEI") + " " + lastQuery().get("QueryType") + " " + lastQuery().get("StartTime").getAsString());
        assertEquals("Taxi 11 SOS", text(alarm, R.id.tv_playback_player_control_and_show_title));
        assertEquals(View.GONE, alarm.findViewById(R.id.tv_filter_type).getVisibility());
        alarm.findViewById(R.id.iv_head_right).performClick(); // the exit button goes to the main page
        // isFinishing shows the button closed this screen.
        assertTrue(alarm.isFinishing());
        // Without a name the device shows as its IMEI; the route button is for agents only.
        TrailReplayActivity bare = open(CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                .addParam("IMEI", TAXI).addParam("Icon", "car"), null);
        assertEquals(View.GONE, bare.findViewById(R.id.iv_head_right).getVisibility());
        bare.findViewById(R.id.radiobutton_recently_3route).performClick();
        bare.findViewById(R.id.btn_playback_confirm).performClick();
        // With no terName the title falls back to the IMEI once a query has run.
        Platform.waitFor(() -> String.valueOf(TAXI).equals(text(bare, R.id.tv_playback_player_control_and_show_title)));
    }

    @Test
    public void rangeChecksAndFilterWithoutTrack() throws Exception {
        // A device with no coordinates; the seeded server returns no points for it.
        Device truck = new Device(868120300000012L);
        truck.TN = "Truck 12";
        truck.Icon = "truck";
        // Mode 10187 leaves the selector open, so times can be picked.
        TrailReplayActivity a = open(replay(truck, 10187), null);
        TextView start = a.findViewById(R.id.tv_playback_start_time), end = a.findViewById(R.id.tv_playback_end_time);
        // The date-time picker fills the start and switches to a custom range; older than 90 days is refused.
        start.performClick();
        // Clicking the start time switches the range radio to custom.
        assertTrue(((android.widget.RadioButton) a.findViewById(R.id.radiobutton_custom_route)).isChecked());
        Calendar c = Calendar.getInstance();
        // A date 100 days back, beyond the 90-day limit.
        c.add(Calendar.DAY_OF_MONTH, -100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time dialog, which opens after the date is confirmed, appear before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(8, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // %tF formats the Calendar as year-month-day.
        assertEquals(String.format("%tF 08:30", c), start.getText().toString());
        a.findViewById(R.id.btn_playback_confirm).performClick();
        assertEquals(a.getString(R.string.beyond_the_limit_of_time), ShadowToast.getTextOfLatestToast());
        // Start now and end a day earlier puts the start after the end.
        start.setText(TimeUtil.getNowTime());
        end.setText(TimeUtil.getSevralDaysAgoTime(1));
        Thread.sleep(500);
        a.findViewById(R.id.btn_playback_confirm).performClick();
        assertEquals(a.getString(R.string.starttime_not_greater_endtime), ShadowToast.getTextOfLatestToast());
        // Neither refused confirm sent a query.
        assertEquals(0, queries());

        // A device without points: no track, and the selector stays for another choice.
        a.findViewById(R.id.radiobutton_48_route).performClick();
        Thread.sleep(500);
        a.findViewById(R.id.btn_playback_confirm).performClick();
        // The no-track toast comes after the query returns empty, so the test waits for it.
        Platform.waitFor(() -> a.getString(R.string.map_not_trail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.include_trail_replay_select).getVisibility());

        // The positioning filter needs one type; with only base stations and no track the label names it.
        a.findViewById(R.id.tv_filter_type).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox satellite = filter.findViewById(R.id.tv_filter_type_weixing), wifi = filter.findViewById(R.id.tv_filter_type_wifi);
        // Both boxes start checked.
        assertTrue(satellite.isChecked() && wifi.isChecked());
        satellite.setChecked(false);
        wifi.setChecked(false);
        filter.findViewById(R.id.tv_confirm).performClick();
        // With all types cleared, confirm is refused with a toast.
        assertEquals(a.getString(R.string.map_filter_type_not_null), ShadowToast.getTextOfLatestToast());
        ((CheckBox) filter.findViewById(R.id.tv_filter_type_jizhan)).setChecked(true);
        Thread.sleep(500);
        filter.findViewById(R.id.tv_confirm).performClick();
        // Waits for a new AlertDialog, different from the filter, after the empty result.
        Platform.waitFor(() -> ShadowDialog.getLatestDialog() != filter && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The filter's choice is sent as LocateType, with only the middle slot set.
        assertEquals("[0,2,0]", lastQuery().get("LocateType").toString());
        assertEquals(a.getString(R.string.map_text_filter_type2), text(a, R.id.tv_filter_type));
        // The new dialog holds the base-station box, still checked.
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.tv_filter_type_jizhan)).isChecked());
    }

    @Test
    public void trackListAnswersOtherScreens() throws Exception {
        // The request is built by hand, as another screen would build it.
        String json = "{\"IMEI\":" + TAXI + ",\"QueryType\":2,\"StartTime\":\"2026-12-17 08:00\","
                + "\"EndTime\":\"2026-12-17 08:35\",\"LocateType\":[1,2,3]}";
        CCResult[] result = new CCResult[1];
        // Two cached calls, then one uncached call.
        for (boolean cache : new boolean[]{true, true, false}) {
            // Reset before each call so the wait sees only that call's answer.
            result[0] = null;
            CC.obtainBuilder("component_map").setActionName("map_get_track_list").addParam("map_key_get_track_list_json", json)
                    .addParam("map_key_get_track_list_json_cache", cache).build().callAsync((cc, r) -> result[0] = r);
            Platform.waitFor(() -> result[0] != null);
        }
        // the cached answer served the second call
        assertEquals(2, queries());
        // Read from the third, uncached answer.
        TrackModel.DataBean data = ((TrackModel) result[0].getDataItem("map_key_get_track_list_model")).Data;
        // two trips with a stop between them; trip mileage restarts in the second
        assertEquals(10, data.TrackList.size());
        // Point 7 is the first of the second trip: trip id 2 with mileage back at 0.0.
        assertEquals("2 0.0 1", data.TrackList.get(7).TID + " " + data.TrackList.get(7).TM + " " + data.AlarmList.size());
        assertEquals("1 0 1", data.TravelList.get(0).IT + " " + data.TravelList.get(1).IT + " " + data.TravelList.get(2).IT);
        // 34 minutes in seconds, 2040.
        assertEquals(34 * 60, data.Duration);
    }
}
