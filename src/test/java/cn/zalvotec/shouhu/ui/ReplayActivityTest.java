/*
 * Tests the route replay screen of one device. Its seed comes from ShouHuMainActivityTest with a
 * tracks array placed in front of the "places" key. Opened in custom mode, the screen shows a
 * calendar, and the test walks its months, picks today, and checks the track query, the drawn
 * line, the alarm's info window, a re-pick during playback, an empty range and the filter dialog.
 * There is no after-hook, so the finally block tears down the screen and the server.
 */
package cn.zalvotec.shouhu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.shouhu.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {
    private static final long IMEI = 868120300000107L;

    /** The calendar cell of day {@code day} of the month shown (Sunday-first grid). */
    private static View cell(ReplayActivity activity, Calendar month, int day) {
        // Cloned so that the caller's calendar is not changed.
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        RecyclerView grid = activity.findViewById(R.id.rv_calendar);
        return grid.getLayoutManager().findViewByPosition(first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1);
    }

    /** As the main screen's replay menu opens it; 0 ("custom") lets the user pick a day. */
    private static ActivityController<ReplayActivity> open(int replayTime) {
        Device device = new Device(IMEI);
        device.TN = "Kid";
        return Robolectric.buildActivity(ReplayActivity.class,
                new Intent().putExtra("map_key_selected_device", device).putExtra("replay_time", replayTime)).setup();
    }

    @Test
    public void theCalendarMarksRouteDaysAndAPickedDayReplaysItsTrackWithItsAlarms() throws Exception {
        Calendar now = Calendar.getInstance(), earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Each track row starts with this prefix, which sets the device, LOT 1 and the LT time.
        String today = day.format(now.getTime()), point = "{\"II\":" + IMEI + ",\"LOT\":1,\"LT\":\"";
        // One point a month ago and three today, at 12:00, 12:04 and 12:02. The 12:02 point
        // carries an SOS alarm, so the seed holds today's points out of time order.
        PlatformServer server = Platform.start(ShouHuMainActivityTest.seed(IMEI, "", "").replace("\"places\"", "\"tracks\":["
                + point + day.format(earlier.getTime()) + " 12:00:00\",\"LA\":28.6,\"LO\":77.2},"
                + point + today + " 12:00:00\",\"LA\":28.6,\"LO\":77.2}," + point + today + " 12:04:00\",\"LA\":28.62,\"LO\":77.22},"
                + point + today + " 12:02:00\",\"LA\":28.61,\"LO\":77.21,\"Alarm\":\"SOS\"}],\"places\""));
        ActivityController<ReplayActivity> screen = open(0);
        try {
            ReplayActivity activity = screen.get();
            View calendar = activity.findViewById(R.id.include_calendar_contral);
            assertEquals(View.VISIBLE, calendar.getVisibility());
            activity.findViewById(R.id.shouhu_iv_arrow_left).performClick();
            // The title shows the month as yyyy-MM, the first seven characters of the formatted
            // day.
            assertEquals(day.format(earlier.getTime()).substring(0, 7), ShouHuMainActivityTest.text(activity, R.id.tv_year_and_month));
            Platform.waitFor(() -> cell(activity, earlier, earlier.get(Calendar.DAY_OF_MONTH))
                    .findViewById(R.id.v_calendar_route).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.shouhu_iv_arrow_right).performClick();
            ImageView right = activity.findViewById(R.id.shouhu_iv_arrow_right);
            // Back on the current month, the right arrow shows its disabled icon.
            assertEquals(R.mipmap.icon_arrow_right_disable, shadowOf(right.getDrawable()).getCreatedFromResId());
            Platform.waitFor(() -> cell(activity, now, now.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.tv_calendar_day).isSelected()
                    && cell(activity, now, now.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.v_calendar_route).getVisibility() == View.VISIBLE);
            // the earliest month opens on the day 90 days ago
            Calendar first = Calendar.getInstance();
            first.add(Calendar.DATE, -90);
            int firstDay = first.get(Calendar.DAY_OF_MONTH);
            // Four presses reach at least the month that holds the day 90 days ago.
            for (int i = 0; i < 4; i++) activity.findViewById(R.id.shouhu_iv_arrow_left).performClick();
            // Waits for the grid's layout, since cell() only finds views that are laid out.
            Platform.waitFor(() -> !activity.findViewById(R.id.rv_calendar).isLayoutRequested());
            assertTrue(cell(activity, first, firstDay).hasOnClickListeners());
            // The day 90 days ago is clickable and the day before it is not, unless that day is
            // the 1st.
            assertTrue(firstDay == 1 || !cell(activity, first, firstDay - 1).hasOnClickListeners());
            for (int i = 0; i < 4; i++) activity.findViewById(R.id.shouhu_iv_arrow_right).performClick();
            Platform.waitFor(() -> !activity.findViewById(R.id.rv_calendar).isLayoutRequested());
            // Tapping the area outside the calendar hides it.
            activity.findViewById(R.id.ll_click_area).performClick();
            assertEquals(View.GONE, calendar.getVisibility());

            activity.findViewById(R.id.iv_head_right).performClick();
            cell(activity, now, now.get(Calendar.DAY_OF_MONTH)).performClick();
            Platform.waitFor(() -> activity.findViewById(R.id.include_playback_player_control).getVisibility() == View.VISIBLE);
            assertEquals(today.replace('-', '.'), ShouHuMainActivityTest.text(activity, R.id.tv_title));
            assertEquals(View.GONE, calendar.getVisibility());
            // The last TrackList call's JSON body, i.e. the query for the picked day.
            JsonObject query = server.calls().stream().filter(c -> c.path.endsWith("TrackList")).reduce((a, b) -> b).get().json.getAsJsonObject();
            // Gson's toString renders the IMEI as a bare number and LocateType as a JSON array.
            assertEquals(IMEI + " 2 [1,0,3]", query.get("IMEI") + " " + query.get("QueryType") + " " + query.get("LocateType"));
            GoogleMap map = ShouHuMainActivityTest.map(activity, R.id.rl_parent);
            // Three points means only today's points are drawn, not the point from a month ago.
            assertTrue(map.getPolylines().stream().anyMatch(l -> l.getColor() == 0xff2962ff && l.getPoints().size() == 3));
            SeekBar progress = activity.findViewById(R.id.sb_play_progress);
            // With three points, index 2 is the last one.
            assertEquals(2, progress.getProgress());

            // the alarm's info window gets its address
            MapView mapView = (MapView) ((ViewGroup) activity.findViewById(R.id.rl_parent)).getChildAt(0);
            Point at = map.getProjection().toScreenLocation(new LatLng(28.61, 77.21));
            long t = SystemClock.uptimeMillis();
            // Touches 5 px above the alarm point's projected position, on the marker's image,
            // which is drawn above its anchor.
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
            // The adapter is read by reflection so that the shown info window's view can be
            // inspected.
            GoogleMap.InfoWindowAdapter windows = ReflectionHelpers.getField(map, "infoWindowAdapter");
            Platform.waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.isInfoWindowShown() && ShouHuMainActivityTest.text(
                    windows.getInfoWindow(m), R.id.tv_info_address).endsWith("of India Gate")));

            // picking the day again while it plays pauses it first; the new query then plays to the end
            View play = activity.findViewById(R.id.shouhu_iv_play_button);
            play.performClick();
            // The play_on background means playback is running.
            assertEquals(R.mipmap.btn_play_on_shouhu, shadowOf(play.getBackground()).getCreatedFromResId());
            activity.findViewById(R.id.iv_head_right).performClick();
            cell(activity, now, now.get(Calendar.DAY_OF_MONTH)).performClick();
            // The pause background, right after re-picking the day, means playback was paused
            // before the new query.
            assertEquals(R.mipmap.btn_play_pause_shouhu, shadowOf(play.getBackground()).getCreatedFromResId());
            Platform.waitFor(() -> progress.getProgress() == 2);
            // the new query's line replaces the first one
            assertEquals(1, map.getPolylines().stream().filter(l -> l.getColor() == 0xff2962ff).count());
            // a range without a track clears the route
            synchronized (server.store()) {
                while (server.array("tracks").size() > 0) server.array("tracks").remove(0);
            }
            Platform.waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.mipmap.btn_play_pause_shouhu
                    && !ShadowDialog.getLatestDialog().isShowing()); // ended, its address loaded
            activity.findViewById(R.id.shouhu_btn_within_2day).performClick();
            Platform.waitFor(() -> !play.isEnabled());
            // With no points, the play button is disabled and no route line remains.
            assertEquals(0, map.getPolylines().stream().filter(l -> l.getColor() == 0xff2962ff).count());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 5));
            activity.findViewById(R.id.shouhu_iv_set_screen_center).performClick();
            // With no route, the centre button leaves the camera where the test moved it.
            assertEquals(new LatLng(10, 10), map.getCameraPosition().target);

            // the filter needs at least one positioning type (once the address has loaded)
            Platform.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            activity.findViewById(R.id.shouhu_tv_filter_type).performClick();
            Dialog filter = ShadowDialog.getLatestDialog();
            ((CheckBox) filter.findViewById(R.id.tv_filter_type_weixing)).setChecked(false);
            ((CheckBox) filter.findViewById(R.id.tv_filter_type_wifi)).setChecked(false);
            filter.findViewById(R.id.tv_confirm).performClick();
            // Unticking both satellite and Wi-Fi leaves no positioning type, so confirming shows
            // this toast.
            assertEquals("Choose at least one positioning type", ShadowToast.getTextOfLatestToast());
        } finally {
            // Pause, stop and destroy end the screen's work before the server is stopped.
            screen.pause().stop().destroy();
            server.stop();
        }
    }
}
