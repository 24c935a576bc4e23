/*
 * Drives the device component through its actions under Robolectric, against a stub platform
 * server started for each test. Each test signs in first. It then calls actions either
 * asynchronously through call, or synchronously through poll, whose answer is pushed to a dynamic
 * component registered here and captured in pushed. The checks cover values read from the server
 * store, the timeout-based cache for repeated polls, the error for an unknown device, and the
 * screen the info action opens.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.ui.DeviceInfoActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentDeviceTest {
    /**
     * Device ids used both as Device constructor arguments and as IMEI values in the added alarm
     * rows.
     */
    static final long WATCH = 868120300000001L, TAXI = 868120300000011L;

    private PlatformServer server;
    /**
     * Maps each pushed action name to the first param value it carried.
     */
    private final Map<String, Object> pushed = new ConcurrentHashMap<>();
    private final IDynamicComponent receiver = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_dynamic_device";
        }

        @Override
        public boolean onCall(CC cc) {
            // Only the first param value is kept, so each push is expected to carry one param; the
            // success result is sent back before returning.
            pushed.put(cc.getActionName(), cc.getParams().values().iterator().next());
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    @After
    public void stop() {
        // Unregistered after every test so the receiver cannot catch pushes from a later test.
        CC.unregisterComponent(receiver);
        server.stop();
    }

    /** Calls component_device asynchronously, as most screens do, with key/value params. */
    static CCResult call(String component, String action, Object... params) throws Exception {
        CC.Builder builder = CC.obtainBuilder(component).setActionName(action);
        // Params come as key, value pairs: an odd count throws on params[i + 1], and a non-String
        // key fails the cast.
        for (int i = 0; i < params.length; i += 2) builder.addParam((String) params[i], params[i + 1]);
        AtomicReference<CCResult> result = new AtomicReference<>();
        // The callback stores the result so the test thread can read it once waitFor sees it is
        // non-null.
        builder.build().callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        Platform.waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Signs in as the app does on start: the stored login, then the silent login. */
    static PlatformServer signIn(String seed, String account) throws Exception {
        PlatformServer server = Platform.start(seed);
        // The silent login below reads this stored account and password, so it must be written
        // first.
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"" + account + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}");
        assertTrue(call("component_user", "user_login_without_interface_return").isSuccess());
        return server;
    }

    /** A poll as MainMapFragment makes it: a synchronous call whose answer arrives on the dynamic component. */
    private Object poll(String action, String pushedAction, String key, Object value, long timeout) throws Exception {
        // Cleared first so an entry left by an earlier poll of the same action cannot satisfy the
        // wait.
        pushed.clear();
        // The synchronous call only has to succeed, because its data arrives later through the
        // receiver. persistent_timeout sets how long a repeated poll may be answered from the
        // cache, as the first test shows.
        assertTrue(CC.obtainBuilder("component_device").setActionName(action).addParam(key, value)
                .addParam("persistent_timeout", timeout).build().call().isSuccess());
        Platform.waitFor(() -> pushed.containsKey(pushedAction));
        return pushed.get(pushedAction);
    }

    private long requests(String path) {
        // Counts recorded server calls whose path ends with the given suffix.
        return server.calls().stream().filter(c -> c.path.endsWith(path)).count();
    }

    @Test
    public void listLiveDataAndMenuReachTheDynamicComponentAndRepeatsWithinTheTimeoutComeFromTheCache() throws Exception {
        server = signIn(Platform.defaultSeed(), "user01");
        CC.registerComponent(receiver);
        User user = call("component_user", "user_get_user").getDataItem("user_key_user");
        List<Device> devices = (List<Device>) poll("device_get_collect_device_list_by_user",
                "dynamic_device_receive_terlist", "user_key_user", user, 10L);
        assertEquals(3, devices.size());
        assertEquals("Taxi 11", devices.get(0).TN);
        assertEquals(0, devices.get(2).LA, 0);
        // Polling again within the timeout of 10 must not reach the server, so GetCollectTerList
        // is still requested only once.
        poll("device_get_collect_device_list_by_user", "dynamic_device_receive_terlist", "user_key_user", user, 10L);
        assertEquals(1, requests("GetCollectTerList"));

        Device live = (Device) poll("device_get_device_digital_by_terid", "dynamic_device_receive_livelocation",
                "map_key_selected_device", new Device(TAXI), 10L);
        assertEquals(28.645, live.LA, 1e-6);
        assertEquals("Moving", live.RSD);
        // Moves the third stored position to LA 28.7 without going through the cache.
        server.store().getAsJsonArray("positions").get(2).getAsJsonObject().addProperty("LA", 28.7);
        live = (Device) poll("device_get_device_digital_by_terid", "dynamic_device_receive_livelocation",
                "map_key_selected_device", new Device(TAXI), 10L);
        // Still 28.645 with timeout 10, since the cached answer is reused; with timeout 0 the next
        // poll fetches again and sees 28.7.
        assertEquals(28.645, live.LA, 1e-6);
        live = (Device) poll("device_get_device_digital_by_terid", "dynamic_device_receive_livelocation",
                "map_key_selected_device", new Device(TAXI), 0L);
        assertEquals(28.7, live.LA, 1e-6);

        Device menu = (Device) poll("device_get_device_bottommenu_by_terid", "dynamic_device_receive_appfun",
                "map_key_selected_device", new Device(TAXI), 10L);
        assertEquals(TAXI, menu.II);
        assertEquals(4, menu.menu.size());
        assertEquals("GJHF", menu.menu.get(0).FC);
    }

    @Test
    public void addressInfoAndNewAlarmCountComeInTheResult() throws Exception {
        server = signIn(Platform.defaultSeed(), "user01");
        // Adds three alarms: two for WATCH, the first of which falls before the counting window's
        // start, and one for TAXI. WATCH's new count over the window is therefore 1.
        server.store().add("alarms", com.google.gson.JsonParser.parseString("["
                + "{\"IMEI\": 868120300000001, \"AlarmTime\": \"2026-12-16T23:59:00\"},"
                + "{\"IMEI\": 868120300000001, \"AlarmTime\": \"2026-12-17T09:00:00\"},"
                + "{\"IMEI\": 868120300000011, \"AlarmTime\": \"2026-12-17T09:30:00\"}]"));
        // The first coordinates map to a place name, and the second to a distance and direction
        // from one.
        assertEquals("India Gate", call("component_device", "device_get_address_by_latlng",
                "device_key_latlog", "28.6129,77.2295,1").getDataItem("device_key_device_address"));
        assertEquals("1.1 km N of Connaught Place", call("component_device", "device_get_address_by_latlng",
                "device_key_latlog", "28.6415,77.2167,1").getDataItem("device_key_device_address"));

        Device info = call("component_device", "device_get_device_info_by_imei",
                "map_key_selected_device", new Device(WATCH)).getDataItem("map_key_selected_device");
        assertEquals("9810000001", info.TMB);
        assertEquals("89860168120300000001", info.IID);
        // An unknown id gives a failed result carrying the error message instead of a device.
        CCResult unknown = call("component_device", "device_get_device_info_by_imei", "map_key_selected_device", new Device(1));
        assertFalse(unknown.isSuccess());
        assertEquals("device not found", unknown.getErrorMessage());

        Device counted = call("component_device", "device_get_new_count_by_imei", "map_key_selected_device",
                new Device(WATCH), "device_key_start_time", "2026-12-17 00:00:00",
                "device_key_end_time", "2026-12-17 23:59:59").getDataItem("map_key_selected_device");
        assertEquals(WATCH, counted.II);
        assertEquals(1, counted.newMsgCount);
    }

    @Test
    public void deviceInfoScreenShowsTheStoredInfo() throws Exception {
        // Here the account is WATCH's number written as text.
        server = signIn(Platform.defaultSeed(), "868120300000001");
        // This synchronous call is expected to start DeviceInfoActivity, which is read back from
        // Robolectric's record of started activities.
        CC.obtainBuilder("component_device").setActionName("device_open_device_info_shouhu")
                .addParam("map_key_selected_device", new Device(WATCH)).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from that same intent, and the text is compared only once it is
        // non-empty.
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        TextView text = screen.findViewById(R.id.tv_device_info);
        Platform.waitFor(() -> text.getText().length() > 0);
        assertEquals("Name: Guardian Watch\nIMEI: 868120300000001\nModel: S29\nSIM number: 9810000001\n"
                + "ICCID: 89860168120300000001", text.getText().toString());
    }
}
