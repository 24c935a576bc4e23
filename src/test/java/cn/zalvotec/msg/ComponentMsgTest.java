/*
 * Exercises the message component through its CC bus actions against a stub platform server that
 * each test starts itself. The component actions covered are the messages tab, per-device
 * messages, alarm-kind settings, alarm polling for agents and push delivery for users. Every test
 * first calls signIn, which seeds the server, stores an auto-login record in SPUtil and logs in
 * through the user component. Recorder instances stand in for the map, web and main-badge
 * components so the test can see what the message screens call. Results arrive asynchronously, so
 * assertions wait on Platform.waitFor, and the server is stopped after each test.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.ui.DeviceMsgActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentMsgTest {
    /**
     * AGENT and USER differ only in account name and AccountType; the polling test signs in as
     * AGENT and the push test as USER, and the per-user keys they check carry the prefixes 1 and 2
     * respectively.
     */
    private static final String AGENT = "{\"UserAccount\":\"agent01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"AccountType\":1}";
    private static final String USER = "{\"UserAccount\":\"user01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"AccountType\":2}";

    /**
     * Robolectric's application, used to read started and stopped activities and services and to
     * reach the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    /** A test-only component that records its calls. */
    static class Recorder implements IComponent {
        final String name;
        final List<CC> calls = new CopyOnWriteArrayList<>();

        Recorder(String name) {
            this.name = name;
            CC.registerComponent(this);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean onCall(CC cc) {
            calls.add(cc);
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    }

    /**
     * Every test calls signIn first, so server is set by the time this runs.
     */
    @After
    public void stop() {
        server.stop();
    }

    /**
     * The order matters: the server must be running and the account stored under auto_login_key
     * before the no-UI login action reads them. The callback result is awaited and must be a
     * success, so the rest of the test runs with a signed-in session.
     */
    private void signIn(String seed, String stored) throws Exception {
        server = Platform.start(seed);
        SPUtil.putString("auto_login_key", stored);
        AtomicReference<CCResult> result = new AtomicReference<>();
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build()
                .callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        Platform.waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
    }

    private static CC.Builder msg(String action) {
        return CC.obtainBuilder("component_msg").setActionName(action);
    }

    /**
     * Passing a null convertView makes the adapter build a new row from its current data rather
     * than reuse one on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Appends one alarm record for the device named Van 13 to the server's alarms array. AlarmName
     * is the code plus " alarm", so code "SOS" gives "SOS alarm"; time is stored as given.
     */
    private void addAlarm(int id, int userId, String code, String time) {
        server.store().getAsJsonArray("alarms").add(JsonParser.parseString("{\"AlarmId\":" + id + ",\"UserId\":" + userId
                + ",\"MsgType\":101,\"IMEI\":868120300000013,\"TerName\":\"Van 13\",\"AlarmCode\":\"" + code
                + "\",\"AlarmName\":\"" + code + " alarm\",\"AlarmTime\":\"" + time + "\"}"));
    }

    @Test
    public void messagesTabListsTheThreeKindsAndOpensTrackOrDataCardPage() throws Exception {
        signIn(Platform.defaultSeed(), AGENT);
        // The count is seeded at 3 so the later 0 shows that showing the fragment clears the
        // agent's unread alarm count.
        SPUtil.putInt("1new_alarm_count", 3);
        Recorder map = new Recorder("component_map"), web = new Recorder("component_web");
        Fragment fragment = msg("get_message_fragment").build().call().getDataItem("msg_key_msg_fragment");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Shown as a tab, the fragment hides its return bar.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.rl_return).getVisibility());
        assertEquals(0, SPUtil.getInt("1new_alarm_count", -1));

        MsgPagerAdapter pages = (MsgPagerAdapter) ((ViewPager) fragment.getView().findViewById(R.id.vp_msg)).getAdapter();
        // Waits for the last page's view to exist so the lookups below can find all three lists.
        Platform.waitFor(() -> pages.getItem(2).getView() != null);
        ListView[] lists = new ListView[3];
        for (int i = 0; i < 3; i++) {
            lists[i] = pages.getItem(i).getView().findViewById(R.id.lv_msg);
        }
        // Counts include date header rows. In the alarms list, rows 1 and 3 are alarms, and each
        // sits under its own header at rows 0 and 2.
        Platform.waitFor(() -> lists[0].getCount() == 4 && lists[1].getCount() == 2 && lists[2].getCount() == 2);

        // Alarms: a date header before each day; only the located one opens its track around the alarm.
        assertEquals("Truck 11", text(row(lists[0], 1), R.id.tv_item_push_terName));
        assertEquals("SOS alarm", text(row(lists[0], 1), R.id.tv_pushdesc));
        // The unlocated alarm is clicked first, and the map component must stay untouched before
        // the located one is tried.
        row(lists[0], 3).performClick();
        assertTrue(map.calls.isEmpty());
        row(lists[0], 1).performClick();
        CC trail = map.calls.get(0);
        assertEquals("map_open_trail_replay", trail.getActionName());
        assertEquals(868120300000011L, (long) trail.getParamItem("IMEI"));
        assertEquals("Truck 11", trail.getParamItem("terName"));
        assertEquals("2025-06-02 08:00", trail.getParamItem("start_time"));
        assertEquals("2025-06-02 09:00", trail.getParamItem("end_time"));

        // The data-card row shows its detail link. Its click calls the web component with a URL
        // that carries the card's ICCID and the signed-in account as payer.
        View card = row(lists[1], 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_look_detail).getVisibility());
        card.performClick();
        String url = web.calls.get(0).getParamItem("web_key_url");
        assertTrue(url, url.contains("iccid=89860012345678901234") && url.contains("payer=agent01"));
        assertEquals("Maintenance on Sunday 02:00-04:00", text(row(lists[2], 1), R.id.tv_notice_pushdesc));
    }

    @Test
    public void deviceMessagesListThatDevicePageByPageAndClearItsUnreadCount() throws Exception {
        signIn(Platform.defaultSeed(), AGENT);
        // i runs from 0 to 20 inclusive, so 21 SOS alarms are added at 10:00 through 10:20 on one
        // day.
        for (int i = 0; i <= 20; i++) {
            addAlarm(100 + i, 1, "SOS", String.format(Locale.ENGLISH, "2025-06-03 10:%02d:00", i));
        }
        Device device = new Device(868120300000013L);
        device.TN = "Van 13";
        msg("msg_open_device_msg").addParam("msg_key_selected_device", device).build().call();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DeviceMsgActivity activity = Robolectric.buildActivity(DeviceMsgActivity.class, intent).setup().get();
        assertEquals("Van 13", text(activity.getWindow().getDecorView(), R.id.tv_title));
        ListView list = activity.findViewById(R.id.lv_msg);
        Platform.waitFor(() -> list.getCount() == 21);
        assertEquals("SOS alarm", text(row(list, 1), R.id.tv_pushdesc));
        // Reporting first 0, 21 visible and 21 total tells the activity the list is scrolled to
        // its end. That triggers the next page, after which the count grows by one.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 21, 21);
        Platform.waitFor(() -> list.getCount() == 22);
        // The refresh start time is stored per IMEI. Adding the default zone's offset must land
        // within a minute of now, so the stored value is the current time shifted back by that
        // offset; at +05:30 it is five and a half hours earlier.
        long start = SPUtil.getLong("868120300000013refresh_start_time", 0);
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(start + TimeZone.getDefault().getOffset(now) - now) < 60000);
    }

    @Test
    public void messageSettingsSwitchAKindOffOnTheServer() throws Exception {
        signIn(Platform.defaultSeed(), USER);
        msg("msg_open_device_msg_set").build().call();
        Intent intent = shadowOf(app).getNextStartedActivity();
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_msg_setting);
        // Row 1 is the overspeed kind and starts switched on.
        Platform.waitFor(() -> list.getCount() == 4);
        Switch overspeed = row(list, 1).findViewById(R.id.sw_alarm);
        assertTrue(overspeed.isChecked());
        overspeed.performClick();
        // Switching it off makes the server's settings for user 2 list exactly OVERSPEED, so the
        // server keeps the kinds that are turned off.
        Platform.waitFor(() -> server.store().getAsJsonObject("alarmSettings").getAsJsonArray("2").size() == 1);
        assertEquals("OVERSPEED", server.store().getAsJsonObject("alarmSettings").getAsJsonArray("2").get(0).getAsString());

        // A new activity on the same intent reloads from the server, showing the change was stored
        // there rather than only in the first screen's state.
        ListView again = Robolectric.buildActivity(MessageSettingActivity.class, intent).setup().get().findViewById(R.id.lv_msg_setting);
        Platform.waitFor(() -> again.getCount() == 4);
        assertFalse(((Switch) row(again, 1).findViewById(R.id.sw_alarm)).isChecked());
        assertTrue(((Switch) row(again, 0).findViewById(R.id.sw_alarm)).isChecked());
    }

    @Test
    public void agentsPollNewAlarmsOfTheKindsSwitchedOnAndRaiseTheBadge() throws Exception {
        // The replace inserts an alarmSettings entry before the seed's tokens key, switching
        // OVERSPEED off for user 1.
        signIn(Platform.defaultSeed().replace("\"tokens\"", "\"alarmSettings\": {\"1\": [\"OVERSPEED\"]}, \"tokens\""), AGENT);
        Recorder badge = new Recorder("component_dynamic_main_msg");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The new alarms are stamped one minute ahead in UTC so they are newer than the polling
        // start.
        String soon = utc.format(System.currentTimeMillis() + 60000);
        addAlarm(11, 1, "SOS", soon);
        addAlarm(12, 1, "OVERSPEED", soon);
        addAlarm(13, 2, "SOS", soon);
        // Of the four alarms only 11 should be raised. Alarm 12 is a switched-off kind, 13 belongs
        // to user 2 and 14 is old, which gives one badge call, a count of 1 and one notification.
        addAlarm(14, 1, "SOS", "2025-06-02 09:00:00");

        assertTrue(msg("msg_start_msg_service").build().call().isSuccess());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmPollingService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is built and started here;
        // startCommand passes flags 0 and start id 1.
        ServiceController<AlarmPollingService> service = Robolectric.buildService(AlarmPollingService.class, started).create().startCommand(0, 1);
        Platform.waitFor(() -> badge.calls.size() == 1);
        assertEquals("dynamic_main_msg_receive_msg_count", badge.calls.get(0).getActionName());
        assertEquals(1, SPUtil.getInt("1new_alarm_count", 0));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification title is the terminal name from addAlarm.
        assertEquals("Van 13", shadowOf(posted.get(0)).getContentTitle().toString());

        msg("msg_stop_msg_service").build().call();
        assertEquals(AlarmPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping is only recorded by Robolectric, so destroy runs the service's own teardown.
        service.destroy();
    }

    @Test
    public void usersGetPushesThroughGetuiBoundToTheirClientIdUntilStopped() throws Exception {
        signIn(Platform.defaultSeed(), USER);
        Recorder badge = new Recorder("component_dynamic_main_msg");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, starting the service shows the permission dialog, yet the
        // client id is still bound below.
        shadowOf(notifications).setNotificationsEnabled(false);
        msg("msg_start_msg_service").build().call();
        assertEquals(app.getString(R.string.notify_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        JsonObject clients = server.object("getuiClients");
        Platform.waitFor(() -> clients.has("2"));
        // The server maps user id 2 to the push client id the app saved under clientID.
        assertEquals(SPUtil.getString("clientID", ""), clients.get("2").getAsString());

        // sendMessage returning true means the pushed payload was delivered. The payload is
        // expected to raise the badge, the user's unread count and a notification titled with its
        // TerName.
        assertTrue(PushManager.getInstance().sendMessage("{\"AlarmId\":21,\"TerName\":\"Car 12\",\"AlarmName\":\"SOS alarm\"}".getBytes()));
        Platform.waitFor(() -> badge.calls.size() == 1);
        assertEquals(1, SPUtil.getInt("2new_alarm_count", 0));
        assertEquals("Car 12", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        msg("msg_stop_msg_service").build().call();
        // Stopping clears the saved client id, removes the server mapping, and later pushes are no
        // longer delivered.
        Platform.waitFor(() -> SPUtil.getString("clientID", "x").isEmpty());
        assertFalse(clients.has("2"));
        assertFalse(PushManager.getInstance().sendMessage("{}".getBytes()));
    }
}
