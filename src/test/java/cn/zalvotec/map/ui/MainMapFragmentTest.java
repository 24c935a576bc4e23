/*
 * Robolectric tests for the main map fragment that "map_get_main_fragment" returns, placed in a
 * bare FragmentActivity and backed by a PlatformServer seeded from SEED. A dynamic component
 * registered as component_dynamic_main records each action the map publishes, so tests can read
 * the latest value per action. Tests push updates into the map through component_dynamic_device
 * and component_dynamic_main_map calls. until advances the main looper's clock in steps, because
 * the map polls with posted delays. @After closes the screen, unregisters the recorder and stops
 * the server, in that order.
 */
package cn.zalvotec.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.map.R;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMapFragmentTest {
    // Ids of their own: the device component keeps answers by request across tests.
    private static final String SEED = "{\"users\":[{\"UserId\":71,\"UserAccount\":\"agent01\",\"AccountType\":1,\"AgentId\":7},"
            + "{\"UserId\":72,\"UserAccount\":\"user01\",\"AccountType\":2,\"AgentId\":7}],\"devices\":["
            + "{\"II\":101,\"TN\":\"Car A\",\"Icon\":\"car\",\"RS\":1,\"LA\":22.55,\"LO\":114.05,\"LT\":\"\",\"IC\":1,\"AgentId\":7,\"UserId\":72},"
            + "{\"II\":102,\"TN\":\"Kid B\",\"Icon\":\"student\",\"RS\":3,\"LA\":22.52,\"LO\":114.02,\"LT\":\"2024-05-01 10:00:00\",\"IC\":1,\"AgentId\":7},"
            + "{\"II\":103,\"TN\":\"Nowhere\",\"Icon\":\"bus\",\"RS\":2,\"LA\":0,\"LO\":0,\"AgentId\":7}],"
            + "\"fences\":[{\"II\":102,\"FenceId\":7,\"MRegionS\":{\"Center\":[114.0,22.5],\"SR\":200}}],"
            + "\"places\":[{\"Name\":\"School\",\"LA\":22.52,\"LO\":114.02}],\"alarms\":[ALARM,ALARM]}";
    private PlatformServer server;
    /**
     * Holds one entry per publication, in arrival order: the action name and the first parameter
     * value, or null when there were no parameters.
     */
    private final List<Object[]> published = new CopyOnWriteArrayList<>();
    private GoogleMap map;
    private MapView mapView;
    private ActivityController<FragmentActivity> screen;

    /** What the Location tab receives on component_dynamic_main. */
    private final IDynamicComponent main = new IDynamicComponent() {
        // Must match the name the map publishes to, or nothing gets recorded.
        @Override public String getName() { return "component_dynamic_main"; }

        // Records the action, answers success at once through sendCCResult, and returns false
        // because the result has already been sent.
        @Override public boolean onCall(CC cc) {
            Map<String, Object> p = cc.getParams();
            published.add(new Object[]{cc.getActionName(), p.isEmpty() ? null : p.values().iterator().next()});
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    /**
     * A synchronous call that carries a single parameter to the map's dynamic device component.
     */
    private void send(String action, String key, Object value) {
        CC.obtainBuilder("component_dynamic_device").setActionName(action).addParam(key, value).build().call();
    }

    /**
     * Builds a Device from the server's current JSON with Gson, so a push carries any edits the
     * test just made. Returns null when no device has that II.
     */
    private Device stored(long ii) {
        for (JsonElement e : server.array("devices")) {
            if (e.getAsJsonObject().get("II").getAsLong() == ii) return new Gson().fromJson(e, Device.class);
        }
        return null;
    }

    /** Paths of the requests the stand-in server received. */
    private List<String> calls() {
        return server.calls().stream().map(c -> c.path).collect(java.util.stream.Collectors.toList());
    }

    @After
    public void stop() {
        screen.close(); // its map stops polling
        CC.unregisterComponent(main);
        server.stop();
    }

    private FragmentActivity open(String account) throws Exception {
        // UTC now minus ten minutes, cut to its first 19 characters, which drops the fractional
        // seconds.
        String alarmTime = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).minusMinutes(10).toString().substring(0, 19);
        // Both ALARM tokens become alarms for device 101 at that time.
        server = Platform.start(SEED.replace("ALARM", "{\"IMEI\":101,\"AlarmTime\":\"" + alarmTime + "\"}"));
        // Index 0 of the seed's users is agent01 and index 1 is user01.
        JsonObject user = server.array("users").get(account.equals("agent01") ? 0 : 1).getAsJsonObject();
        SPUtil.putString("auto_login_key", user.toString());
        // Registered before the fragment is added, so its first publications are recorded.
        CC.registerComponent(main);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        Fragment fragment = CC.obtainBuilder("component_map").setActionName("map_get_main_fragment").build()
                .call().getDataItem("map_key_main_fragment");
        // commitNow attaches the fragment synchronously, so its MapView exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        mapView = (MapView) ((ViewGroup) activity.findViewById(R.id.rl_map_container)).getChildAt(0);
        mapView.getMapAsync(m -> map = m);
        // Waits until the map is ready, laid out with a width and showing at least one marker.
        until(() -> map != null && mapView.getWidth() > 0 && map.getMarkers().size() >= 1);
        return activity;
    }

    /** Lets the main looper's clock run (posted delays included) until the condition holds. */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 50 ms step. After 20 seconds of real time the loop
        // gives up and the assertion below fails.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !condition.call(); ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Converts the position to a screen point through the map's projection. Down and up at the
     * same instant and spot make a tap rather than a drag.
     */
    private void tap(LatLng p) {
        Point s = map.getProjection().toScreenLocation(p);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.x, s.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, s.x, s.y, 0));
    }

    /**
     * Returns "none" when the action was never published, which keeps it apart from a publication
     * whose value is null.
     */
    private Object lastPublished(String action) {
        Object value = "none";
        for (Object[] p : published) if (p[0].equals(action)) value = p[1];
        return value;
    }

    @Test
    public void overviewDrawsDevicesAndTappingOneFollowsIt() throws Exception {
        FragmentActivity activity = open("agent01");
        // The agent sees every located device (not the one at 0,0) and nothing is selected.
        until(() -> map.getMarkers().size() == 2);
        assertTrue(calls().contains("TerService/v1.0/Ter/GetCollectTerList"));
        assertEquals(2, ((List<?>) lastPublished("dynamic_main_receive_device_list")).size());
        View refresh = activity.findViewById(R.id.device_refresh);
        assertEquals(View.GONE, refresh.getVisibility());

        // Tapping Kid B's marker selects it, shows the refresh button and publishes the device.
        tap(new LatLng(22.52, 114.02));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(102, ((Device) lastPublished("dynamic_main_action_device")).II);
        // The poll follows the selected device: its live data, menu and fence.
        until(() -> map.getCircles().size() == 1);
        until(() -> calls().contains("TerService/v1.0/Ter/GetTerMenu"));
        assertEquals(new LatLng(22.5, 114.0), map.getCircles().get(0).getCenter());
        assertEquals(200, map.getCircles().get(0).getRadius(), 0);
        assertEquals(1, map.getPolylines().size()); // the device is more than 300 m from the fence
        // The selected device's address is resolved to the seeded place "School", which sits at
        // its position.
        until(() -> "School".equals(((Device) lastPublished("dynamic_main_receive_selected_device")).address));

        // A pushed position moves the followed device.
        synchronized (server.store()) {
            JsonObject kid = server.array("devices").get(1).getAsJsonObject();
            kid.addProperty("LA", 22.53);
            kid.addProperty("LT", "2024-05-01 10:05:00");
        }
        // The pushed device carries the edited latitude of 22.53, and the camera follows it there.
        send("dynamic_device_receive_livelocation", "device_key_device_digital", stored(102));
        until(() -> map.getCameraPosition().target.latitude == 22.53);

        // Tapping the map leaves the device.
        tap(new LatLng(22.6, 113.9));
        assertEquals(View.GONE, refresh.getVisibility());
        // Leaving the device publishes null for the selected device.
        assertNull(lastPublished("dynamic_main_action_device"));

        // A list update keeps a device whose first position time was empty (Car A).
        synchronized (server.store()) {
            // Car A was seeded with an empty LT, and now it gets a time.
            server.array("devices").get(0).getAsJsonObject().addProperty("LT", "2024-05-01 10:06:00");
        }
        // Restarting the loop makes the next poll see the edit, and both located devices show
        // visible markers.
        CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_restart_loop").build().call();
        until(() -> map.getMarkers().stream().filter(m -> m.isVisible()).count() == 2);
        send("dynamic_device_receive_terlist", "device_key_device_list", java.util.Arrays.asList(stored(101), stored(102)));
        // Gives the pushed list 300 ms of looper time. Both markers must still be visible
        // afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(2, map.getMarkers().stream().filter(m -> m.isVisible()).count());
    }

    @Test
    public void userGetsAFirstDeviceButtonsTrailMenuAndOwnPosition() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The location permission and an enabled GPS provider let the fragment show the user's own
        // position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long readUpTo = System.currentTimeMillis() - 3600000;
        // The read-up-to time is one hour ago, so both alarms from ten minutes ago are unread and
        // the count is 2.
        SPUtil.putLong("101refresh_start_time", readUpTo);
        FragmentActivity activity = open("user01");

        // A user's first device is selected at once; unread alarms are counted from the stored time, in UTC.
        until(() -> lastPublished("dynamic_main_receive_selected_device") instanceof Device
                && ((Device) lastPublished("dynamic_main_receive_selected_device")).newMsgCount == 2);
        assertEquals(101, ((Device) lastPublished("dynamic_main_action_device")).II);
        // The request's StartTime is the stored time plus one second, formatted and converted to
        // UTC.
        String start = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(readUpTo + 1000), "");
        assertTrue(server.calls().stream().anyMatch(c -> start.equals(c.param("StartTime"))));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.4);
        here.setLongitude(113.9);
        here.setTime(System.currentTimeMillis());
        // The simulated fix must show up as a marker at 22.4, 113.9.
        shadowOf(lm).simulateLocation(here);
        until(() -> map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(22.4, 113.9))));

        float zoom = map.getCameraPosition().zoom;
        activity.findViewById(R.id.rl_zoomout).performClick();
        // One zoom-out click lowers the camera zoom by exactly 1.
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.01);
        activity.findViewById(R.id.rl_lukuang).performClick();
        activity.findViewById(R.id.rl_map_type).performClick();
        assertTrue(map.isTrafficEnabled() && ((CheckBox) activity.findViewById(R.id.cb_lukuang)).isChecked());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_map_type)).isChecked());

        // A refresh just after a pushed update only recentres on the device.
        send("dynamic_device_receive_livelocation", "device_key_device_digital", stored(101));
        long asked = calls().stream().filter(p -> p.endsWith("GetTerDigital")).count();
        activity.findViewById(R.id.device_refresh).performClick();
        assertEquals(new LatLng(22.55, 114.05), map.getCameraPosition().target);
        assertEquals(18, map.getCameraPosition().zoom, 0.01);
        Thread.sleep(100);
        assertEquals(asked, calls().stream().filter(p -> p.endsWith("GetTerDigital")).count());

        activity.findViewById(R.id.iv_show_trail_replay).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_trail_replay_menu).getVisibility());
        activity.findViewById(R.id.tv_trail_replay_24).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrailReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(10183, replay.getIntExtra("map_key_trail_model", 0));
        assertEquals(101, ((Device) replay.getParcelableExtra("map_key_selected_device")).II);

        // The Location tab can select another device; with several devices the location button recentres on it.
        CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_refresh_selected_device")
                .addParam("map_key_selected_device", stored(102)).build().call();
        // The selection from the Location tab is published as the map's action device.
        assertEquals(102, ((Device) lastPublished("dynamic_main_action_device")).II);
        // The camera is moved away first, so the location button must bring it back to device 102
        // at 22.52, 114.02.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(22.4, 113.9)));
        activity.findViewById(R.id.device_location).performClick();
        assertEquals(new LatLng(22.52, 114.02), map.getCameraPosition().target);

        // A count that comes back once the map is gone reaches no Location tab.
        synchronized (server.store()) { // the platform answers once the poll has gone out and the map is removed
            // While the lock is held the server cannot answer. The looper runs so the poll goes
            // out, the fragment is removed and the records are cleared before any answer arrives.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.getSupportFragmentManager().getFragments().get(0)).commitNow();
            published.clear();
        }
        // Waits until the server has received the alarm-count request for device 102.
        until(() -> server.calls().stream().anyMatch(c -> c.path.endsWith("GetNewAlarmCount") && "102".equals(c.param("IMEI"))));
        // Runs the looper for about a second, so a late answer would be delivered if anything were
        // still listening.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // "none" means nothing was published after the records were cleared.
        assertEquals("none", lastPublished("dynamic_main_receive_selected_device"));
    }
}
