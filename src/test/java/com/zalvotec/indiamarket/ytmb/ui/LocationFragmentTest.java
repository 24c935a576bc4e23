/*
 * Tests the Location tab: its strip of device cards, its device menu, the Google map with markers
 * and fence circles, and the screens the tab starts. Each test starts the stub platform with the
 * default seed and calls signIn, which finds the LocationFragment, obtains its GoogleMap and waits
 * for the first cards. The helpers read cards, menu labels and the server's stored JSON. Progress
 * is driven by until, which advances the main looper's clock in 50 ms steps for up to 20 seconds
 * of real time. A selection is observed through SPUtil's last_selected_IMEI and through the menu
 * labels, which differ by device.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.device.ComponentDevice;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.fence.ui.FenceActivity;
import cn.zalvotec.map.ui.TrailReplayActivity;
import cn.zalvotec.msg.ui.DeviceMsgActivity;

import com.billy.cc.core.component.CC;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.SignedIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationFragmentTest {
    /**
     * II values of three seeded devices; their cards read Taxi 11, Truck 12 and Car 15.
     */
    private static final long TAXI = 868120300000011L, TRUCK = 868120300000012L, CAR = 868120300000015L;
    private PlatformServer server;
    /**
     * Set by signIn; if no LocationFragment is found it stays null and the next lookup throws.
     */
    private LocationFragment tab;
    /**
     * Filled by the getMapAsync callback, which can run later, so signIn waits until it is set.
     */
    private GoogleMap map;

    @After
    public void stop() {
        SignedIn.close();
        server.stop();
    }

    /** Lets the main looper's clock run (posted delays included) until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each idleFor call runs the looper tasks due within 50 ms of shadow time. The short sleep
        // lets real time pass for work off the main thread. The 20000 ms limit is measured on the
        // wall clock, not the looper clock.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !condition.call(); ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Calls the condition once more and asserts, so a condition first met on the last step
        // still passes, and a timeout fails the test instead of returning quietly.
        assertTrue("condition not met in time", condition.call());
    }

    /** Signs in and waits until the Location tab shows the map and its device cards. */
    private MainActivity signIn(String account) throws Exception {
        MainActivity main = SignedIn.main(account);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) tab = (LocationFragment) f;
        }
        // The map container's first child is taken to be the MapView.
        MapView mapView = (MapView) ((ViewGroup) tab.getView().findViewById(cn.zalvotec.map.R.id.rl_map_container)).getChildAt(0);
        mapView.getMapAsync(m -> map = m);
        until(() -> map != null && cards().getAdapter().getItemCount() > 0);
        return main;
    }

    private RecyclerView cards() {
        return tab.getView().findViewById(R.id.rv_device_change);
    }

    private View card(int position) {
        // findViewByPosition gives null for a card that is not laid out; text() turns that into
        // "".
        return ((LinearLayoutManager) cards().getLayoutManager()).findViewByPosition(position);
    }

    /** "" while there is no such card yet. */
    private static String text(View parent, int id) {
        return parent == null ? "" : ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The name on the card in the middle of the strip. */
    private String centredCard() {
        LinearLayoutManager lm = (LinearLayoutManager) cards().getLayoutManager();
        return text(card(lm.findFirstCompletelyVisibleItemPosition()), R.id.tv_account_name);
    }

    private String menu() {
        ViewGroup menu = tab.getView().findViewById(R.id.ll_device_menu);
        StringBuilder sb = new StringBuilder();
        // Visibility is part of the loop condition, so a hidden menu yields "" whatever its
        // children are. Each label is followed by a comma, so Playback and Fence read
        // "Playback,Fence,".
        for (int i = 0; menu.getVisibility() == View.VISIBLE && i < menu.getChildCount(); i++) {
            sb.append(((TextView) menu.getChildAt(i)).getText()).append(',');
        }
        return sb.toString();
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start, and a start can be read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private JsonObject stored(long ii) {
        // Linear search of the server's devices by II; it returns null when none matches, and
        // callers then throw on use.
        for (JsonElement e : server.array("devices")) {
            if (e.getAsJsonObject().get("II").getAsLong() == ii) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void tabShowsTheDevicesOnTheMapAndInCards() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        // Gives the taxi three extras. On the card, slot one shows the first extra's value over
        // its key ("40L" over "Fuel"), and slot three shows the third extra ("12V" over "Volt").
        stored(TAXI).add("ExtraData", JsonParser.parseString("[{\"Key\":\"Fuel\",\"Value\":\"40L\"},"
                + "{\"Key\":\"Temp\",\"Value\":\"90C\"},{\"Key\":\"Volt\",\"Value\":\"12V\"}]"));
        signIn("user01");
        // The user's two located devices (not Bus 13, which has no position); the first one is followed.
        until(() -> cards().getAdapter().getItemCount() == 2 && "Playback,Fence,Navigate,Mileage,".equals(menu()));
        assertEquals("Taxi 11", centredCard());
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(28.645, 77.195))));
        View taxi = card(0);
        assertEquals("40L Fuel 12V Volt", text(taxi, R.id.tv_top_one) + " " + text(taxi, R.id.tv_bottom_one)
                + " " + text(taxi, R.id.tv_top_three) + " " + text(taxi, R.id.tv_bottom_three));

        // The device's next live data, with fewer extras, leaves no other values on the card.
        stored(TAXI).add("ExtraData", JsonParser.parseString("[{\"Key\":\"Fuel\",\"Value\":\"38L\"}]"));
        // Asks component_device for the taxi's live data, which the tab receives as it would a new
        // report.
        CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", new Device(TAXI)).build().call();
        until(() -> text(card(0), R.id.tv_top_one).equals("38L"));
        // With only Fuel left, slots two and three are emptied rather than keeping the old values.
        assertEquals("", text(card(0), R.id.tv_top_three) + text(card(0), R.id.tv_bottom_two));
    }

    @Test
    public void pickingACardSelectsItsDeviceWhoseMenuAndAvatarOpenScreens() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        // Copies the first seeded alarm, so the seeded one is unchanged. The copy is dated an hour
        // back (3600000 ms) in the server's UTC string form and given to the truck.
        JsonObject alarm = server.array("alarms").get(0).getAsJsonObject().deepCopy();
        alarm.addProperty("AlarmTime", TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(System.currentTimeMillis() - 3600000), ""));
        alarm.addProperty("IMEI", TRUCK);
        server.array("alarms").add(alarm);
        signIn("user01");
        // the map has picked the first device (a scroll before that would be undone when it does)
        until(() -> SPUtil.getLong("last_selected_IMEI", 0) == TAXI && "Playback,Fence,Navigate,Mileage,".equals(menu()));

        // Scrolling the strip to card 1 selects the truck, whose menu has OBD in place of Navigate
        // and Mileage.
        cards().smoothScrollToPosition(1);
        until(() -> "Playback,Fence,OBD,".equals(menu()));
        assertEquals(TRUCK, SPUtil.getLong("last_selected_IMEI", 0));
        assertEquals("Truck 12", centredCard());
        // The truck's card shows the added alarm as a count of 1.
        until(() -> text(card(1), R.id.tv_alarm_count).equals("1"));

        ViewGroup menu = tab.getView().findViewById(R.id.ll_device_menu);
        // The first menu entry, Playback, opens TrailReplayActivity with the selected device as a
        // parcelable extra.
        menu.getChildAt(0).performClick();
        Intent replay = started();
        assertEquals(TrailReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(TRUCK, ((Device) replay.getParcelableExtra("map_key_selected_device")).II);

        // Tapping the avatar opens the message screen for the truck, and the card's alarm count
        // then hides.
        card(1).findViewById(R.id.iv_head_icon).performClick();
        Intent messages = started();
        assertEquals(DeviceMsgActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(TRUCK, ((Device) messages.getParcelableExtra("msg_key_selected_device")).II);
        assertEquals(View.GONE, card(1).findViewById(R.id.tv_alarm_count).getVisibility());
    }

    @Test
    public void aDeviceHandedOverOrPickedFromTheListIsSelected() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        // The static device list is set to an empty list so the test starts without devices held
        // in that field.
        ComponentDevice.sDeviceList = new ArrayList<>();
        MainActivity main = signIn("agent01");
        // No device is selected for agent01 at first, so the menu is hidden and reads "".
        assertEquals("", menu());

        // As the sign home page hands over a device from the statistics screen.
        main.changeCurrentPage2Location(new Gson().fromJson(stored(CAR), Device.class));
        until(() -> SPUtil.getLong("last_selected_IMEI", 0) == CAR && "Playback,Fence,Navigate,Mileage,".equals(menu()));
        assertEquals("Car 15", centredCard());

        tab.getView().findViewById(R.id.iv_head_right).performClick();
        // The picker is built by hand from the intent that the head-right button started.
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, started()).setup().get();
        RecyclerView rows = picker.findViewById(cn.zalvotec.device.R.id.rv_data_list);
        until(() -> rows.getAdapter().getItemCount() > 3);
        // Measuring at 720 by 9000 lays every row out as a child, so the loop can find the Truck
        // 12 row and click it.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 9000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Truck 12".equals(text(rows.getChildAt(i), cn.zalvotec.device.R.id.tv_device_name))) rows.getChildAt(i).performClick();
        }
        until(() -> SPUtil.getLong("last_selected_IMEI", 0) == TRUCK && "Playback,Fence,OBD,".equals(menu()));
        assertEquals("Truck 12", centredCard());

        // The vehicle screen shows the tab on its own, with a return button.
        ActivityController<FragmentActivity> vehicle = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = vehicle.get();
        Fragment own = CC.obtainBuilder("component_app").setActionName("app_get_location_fragment")
                .addParam("user_key_main_fragment_type", 2).build().call().getDataItem("app_key_location_fragment");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, own).commitNow();
        own.getView().findViewById(R.id.rl_return).performClick();
        assertTrue(host.isFinishing());
        vehicle.close();
    }

    @Test
    public void aSavedFenceReachesTheOverviewMapAtOnce() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        signIn("user01");
        // The user's seeded fence shows as one circle of radius 300 on the overview map.
        until(() -> "Playback,Fence,Navigate,Mileage,".equals(menu()) && map.getCircles().size() == 1);
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        ((ViewGroup) tab.getView().findViewById(R.id.ll_device_menu)).getChildAt(1).performClick();
        ActivityController<MainActivity> main = SignedIn.screen.pause();
        ActivityController<FenceActivity> fence = Robolectric.buildActivity(FenceActivity.class, started()).setup();
        GoogleMap[] fenceMap = new GoogleMap[1];
        // the container comes with the fence screen's fragment, once the platform's fence reply is in
        until(() -> fence.get().findViewById(cn.zalvotec.fence.R.id.rl_map_container) != null
                && ((ViewGroup) fence.get().findViewById(cn.zalvotec.fence.R.id.rl_map_container)).getChildCount() > 0);
        ((MapView) ((ViewGroup) fence.get().findViewById(cn.zalvotec.fence.R.id.rl_map_container)).getChildAt(0)).getMapAsync(m -> fenceMap[0] = m);
        // The fence map's own circle must be drawn before it is edited.
        until(() -> fenceMap[0] != null && fenceMap[0].getCircles().size() == 1);
        // moved (reported when the zoom changes) and resized, then saved
        fenceMap[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(28.66, 77.2)));
        fence.get().findViewById(cn.zalvotec.fence.R.id.rl_zoomin).performClick();
        fence.get().findViewById(cn.zalvotec.fence.R.id.rl_zoomout).performClick();
        ((SeekBar) fence.get().findViewById(cn.zalvotec.fence.R.id.sb_fence_radius)).setProgress(400);
        // Saves the fence; a progress of 400 reaches the overview below as a radius of 500.
        fence.get().findViewById(cn.zalvotec.fence.R.id.btn_fence_save).performClick();
        until(fence.get()::isFinishing);
        // closing the fence screen brings the main screen back before the fence screen is destroyed
        fence.pause();
        main.resume();
        fence.stop().destroy();
        // The overview map must show only the saved circle, with the new radius and centre, as
        // soon as the main screen resumes.
        until(() -> map.getCircles().size() == 1 && map.getCircles().get(0).getRadius() == 500);
        assertEquals(new LatLng(28.66, 77.2), map.getCircles().get(0).getCenter());
    }
}
