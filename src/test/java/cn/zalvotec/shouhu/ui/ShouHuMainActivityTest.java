/*
 * Drives the guardian main screen end to end under Robolectric against a stub platform server that
 * each test starts from its own seed JSON. The open helper signs in through the real sign-in
 * screen, builds the main screen from the intent that screen starts, and waits for an address to
 * appear. The static screen controller and the server are both torn down by the @After method.
 * Small helpers read text by view id, take started intents one at a time, and fetch the GoogleMap
 * from a map container. Tests check what is shown, which screens are started with which extras,
 * and what the screen sends back to the server (commands, SMS, query parameters).
 */
package cn.zalvotec.shouhu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShouHuMainActivityTest {
    /**
     * Each test assigns it from Platform.start before signing in, and stop() ends it after the
     * screen is closed.
     */
    private PlatformServer server;
    /** The open screen, closed after each test so that its polling and components stop. */
    static ActivityController<ShouHuMainActivity> screen;

    @After
    public void stop() {
        // The screen is closed before the server stops, so its polling ends while the server it
        // talks to still exists.
        screen.pause().stop().destroy();
        // Only the power-off test sets these to route plain HTTP through the stub server; clearing
        // them keeps later tests from reaching a stopped port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** A guardian account (password 123456) whose own device and latest fix get the extra fields. */
    static String seed(long imei, String device, String position) {
        // The imei serves as both the account name and the device's II, so
        // open(String.valueOf(imei)) signs in as that device's owner. The device and position
        // strings are spliced in after each object's last field, so they must be empty or begin
        // with a comma, e.g. ",\"RS\":3".
        return "{\"users\":[{\"UserId\":3,\"UserAccount\":\"" + imei + "\",\"Password\":\"e14fcd72fc01736928c70c08a0328de5\","
                + "\"AgentId\":1,\"AccountType\":3,\"IndexType\":1}],\"devices\":[{\"II\":" + imei + ",\"TN\":\"Kid\","
                + "\"UserId\":3,\"IC\":17" + device + "}],\"positions\":[{\"II\":" + imei + ",\"LA\":28.6139,\"LO\":77.209,"
                + "\"CA\":1,\"RS\":2" + position + "}],\"places\":[{\"Name\":\"India Gate\",\"LA\":28.6129,\"LO\":77.2295}]}";
    }

    /** Signs in on the sign-in screen with the device account and opens the screen it leads to. */
    static ShouHuMainActivity open(String account) throws Exception {
        // setup() takes the sign-in screen through create, start and resume so its views can be
        // filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(cn.zalvotec.user.R.id.et_account)).setText(account);
        ((EditText) login.findViewById(cn.zalvotec.user.R.id.et_password)).setText("123456");
        login.findViewById(cn.zalvotec.user.R.id.btn_login).performClick();
        // The sign-in screen finishing is the sign that it has started the next screen, so its
        // intent can be read.
        Platform.waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        // Building from the started intent passes on whatever extras the sign-in put there.
        screen = Robolectric.buildActivity(ShouHuMainActivity.class, main).setup();
        ShouHuMainActivity activity = screen.get();
        // A non-empty address is used as the sign that the first data load has reached the screen.
        Platform.waitFor(() -> text(activity, R.id.tv_address).length() > 0);
        // Drains every intent queued so far, so later next() and started() calls see only what the
        // test itself triggers.
        while (next() != null) {
            // drops the location permission request
        }
        return activity;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Taking a root view lets the same lookup work on dialogs and list items; the view found must
     * be a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pops the oldest unread started-activity intent from the application shadow, or null when
     * none is left; each call consumes one.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The container's first child must be the MapView; the async callback stores the map in an
     * AtomicReference, which the wait then polls.
     */
    static GoogleMap map(Activity activity, int container) throws Exception {
        MapView mapView = (MapView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapView.getMapAsync(map::set);
        Platform.waitFor(() -> map.get() != null);
        return map.get();
    }

    @Test
    public void showsTheWatchLiveDataAndSendsTheLocateCommand() throws Exception {
        // The replace only has an effect if the default seed contains exactly "\"WA\": 3560,"; it
        // adds MV 1 to that record.
        server = Platform.start(Platform.defaultSeed().replace("\"WA\": 3560,", "\"WA\": 3560, \"MV\": 1,"));
        ShouHuMainActivity activity = open("868120300000001");
        assertEquals("Guardian Watch", text(activity, R.id.tv_device_title_name));
        assertEquals("80%", text(activity, R.id.tv_battary_lever_percent));
        assertTrue(text(activity, R.id.tv_address).endsWith("of India Gate"));
        assertEquals("Normal mode", text(activity, R.id.tv_current_mode));
        assertEquals("Worn", text(activity, R.id.tv_loc_ws));
        assertEquals("3560", text(activity, R.id.tv_walk_text));
        RecyclerView signs = activity.findViewById(R.id.rv_device_list_sign);
        // Six sign rows are shown; the first and the third are checked by value.
        assertEquals(6, signs.getChildCount());
        assertEquals("36.6", text(signs.getChildAt(0), R.id.tv_item_name));
        assertEquals("120/80", text(signs.getChildAt(2), R.id.tv_item_name));
        assertEquals("Guardian Watch", text(((ViewGroup) activity.findViewById(R.id.recycler)).getChildAt(0), R.id.tv_avator_name));
        // the avatar marker (no picture) is drawn with its "static" label above the 40dp avatar
        GoogleMap map = map(activity, R.id.fl_map_container);
        Platform.waitFor(() -> map.getMarkers().size() == 1);
        // At xhdpi (from the @Config qualifiers) 40dp is 80 px, so a height above 80 shows the
        // label adds to the avatar.
        assertTrue(map.getMarkers().get(0).getIcon().getBitmap(activity).getHeight() > 80);
        // MV 1 (normal mode) rolls the watch's vital-sign locate command once
        Platform.waitFor(() -> server.array("commands").size() == 1);
        JsonObject command = server.array("commands").get(0).getAsJsonObject();
        assertEquals("32004", command.get("CmdCode").getAsString());
        assertEquals(868120300000001L, command.get("IMEI").getAsLong());
    }

    @Test
    public void mapToolsNavigationReplayMenuAndStreetView() throws Exception {
        server = Platform.start(seed(868120300000101L, "", ""));
        // Stored before the screen opens, so the screen reads this map type at start.
        SPUtil.putInt("map_type", 1);
        // Permission and an enabled GPS provider let the navigation button obtain the phone's
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShouHuMainActivity activity = open("868120300000101");
        // navigation from the phone to the device; the phone's place also centres the map
        activity.findViewById(R.id.iv_map_nav).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6);
        here.setLongitude(77.2);
        here.setTime(System.currentTimeMillis());
        // The simulated fix arrives only after the click, so the screen must wait for it before
        // starting navigation.
        shadowOf(lm).simulateLocation(here);
        // The extra lists the phone then the device as "lat,lng" pairs joined by ';': 28.6,77.2
        // from the simulated fix and 28.6139,77.209 from the seed.
        assertEquals("28.6,77.2;28.6139,77.209", started().getStringExtra("trace_key_latlng"));
        GoogleMap map = map(activity, R.id.fl_map_container);
        activity.findViewById(R.id.iv_phone_loc).performClick();
        // Compared with == because the camera target is expected to take these exact coordinates.
        Platform.waitFor(() -> map.getCameraPosition().target.latitude == 28.6);
        activity.findViewById(R.id.iv_device_loc).performClick();
        Platform.waitFor(() -> map.getCameraPosition().target.latitude == 28.6139);
        float zoom = map.getCameraPosition().zoom;
        activity.findViewById(R.id.shouhu_ll_zoomin).performClick();
        // Zooming in must raise the zoom by exactly 1 from the value read before the click.
        Platform.waitFor(() -> map.getCameraPosition().zoom == zoom + 1);
        activity.findViewById(R.id.iv_map_type).performClick();
        // The latest dialog is the map-type sheet opened by the click.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_bottom_dialog_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(sheet.findViewById(R.id.tv_bottom_dialog_satellite).isSelected());
        sheet.findViewById(R.id.tv_bottom_dialog_street_view).performClick();
        Intent street = next();
        assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
        // The street view screen receives the selected device; its II matches the seeded imei.
        assertEquals(868120300000101L, street.<Device>getParcelableExtra("map_key_selected_device").II);

        activity.findViewById(R.id.iv_trail_replay).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_trail_replay_menu).getVisibility());
        activity.findViewById(R.id.tv_trail_replay_12).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_trail_replay_menu).getVisibility());
        Intent replay = next();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        // The "12" menu item both hides the menu and passes 12 as replay_time.
        assertEquals(12, replay.getIntExtra("replay_time", 0));
    }

    /**
     * Target class of the two web items; their title and URL extras are collected into pages.
     */
    private static final String WEB = "cn.zalvotec.web.ui.WebActivity";

    @Test
    public void drawerMessagesCallsAndPages() throws Exception {
        // One line per web item, as "title url".
        StringBuilder pages = new StringBuilder();
        server = Platform.start(seed(868120300000102L, ",\"IID\":\"8986010001\",\"TMB\":\"13800000009\"", ""));
        // The key begins with the seeded UserId 3; 120 is set before the screen opens.
        SPUtil.putInt("3new_alarm_count", 120);
        ShouHuMainActivity activity = open("868120300000102");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A count of 120 is shown as " 99+ ", so counts above 99 are capped.
        assertEquals(" 99+ ", text(activity, R.id.tv_alert_count));
        SPUtil.putInt("3new_alarm_count", 2);
        // Calling the message component's action makes the screen read the stored count again, now
        // 2.
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(" 2 ", text(activity, R.id.tv_alert_count));

        // Pairs of clickable view id and the class name of the screen each must start.
        Object[][] opens = {{R.id.ll_side_bar_device_info, "cn.zalvotec.device.ui.DeviceInfoActivity"},
                {R.id.ll_side_bar_member_anagerment, "com.zalvotec.individualandstudent.ui.IASMemberManagerActivity"},
                {R.id.ll_side_bar_msg_set, "cn.zalvotec.msg.ui.MessageSettingActivity"},
                {R.id.ll_side_bar_more, BlankActivity.class.getName()}, {R.id.rl_msg_end, BlankActivity.class.getName()},
                {R.id.ll_side_bar_device_traffic_card, WEB}, {R.id.ll_side_bar_device_operate, WEB},
                {R.id.ll_call, "com.zalvotec.individualandstudent.ui.IASMakeCallDialogActivity"},
                {R.id.rl_monitor, "com.zalvotec.individualandstudent.ui.IASMemberPhoneEditActivity"}};
        for (Object[] item : opens) {
            // Each item is reached from a drawer opened again on every pass.
            activity.findViewById(R.id.ll_drawer_start).performClick();
            activity.findViewById((Integer) item[0]).performClick();
            Intent intent = started();
            assertEquals(item[1], intent.getComponent().getClassName());
            // Items carrying this extra open BlankActivity, which is built here to check it holds
            // a page.
            if (intent.hasExtra("user_key_main_fragment_type")) {
                // "more" shows the user module's page, the message centre the message list
                ActivityController<BlankActivity> blank = Robolectric.buildActivity(BlankActivity.class, intent).setup();
                assertNotNull(blank.get().getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container));
                // After recreation the container must still hold one child, not a second copy of
                // the page.
                blank.recreate(); // turned: still one page
                assertEquals(1, ((ViewGroup) blank.get().findViewById(R.id.fl_fragment_container)).getChildCount());
                blank.pause().stop().destroy();
            } else if (WEB.equals(item[1])) {
                pages.append(intent.getStringExtra("web_key_title")).append(' ').append(intent.getStringExtra("web_key_url")).append('\n');
            }
        }
        // The traffic-card item comes first in the table and has no title extra, so its line
        // begins with "null"; its URL carries the seeded IID as iccid.
        assertTrue(pages.toString(), pages.toString().startsWith("null https://sim-card.example/index.html?iccid=8986010001&source=YTMBAPP&"));
        // The commands page URL carries the device imei.
        assertTrue(pages.toString(), pages.toString().contains("Commands http://india.device-platform.example/static/cmd/cmd.html?imeis=868120300000102&"));
    }

    @Test
    public void noSignalTipAndRemotePowerOffThroughTheSmsGateway() throws Exception {
        // The device gets TTC, IID and TMB fields, and the position gets an extra RS of 3; with
        // this seed the no-signal view is there to click.
        server = Platform.start(seed(868120300000103L, ",\"TTC\":\"T169\",\"IID\":\"8986010003\",\"TMB\":\"13800000003\"", ",\"RS\":3"));
        ShouHuMainActivity activity = open("868120300000103");
        activity.findViewById(R.id.tv_current_no_signal).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tv_dialog_i_known).performClick();
        assertFalse(tip.isShowing());

        // Routing plain HTTP through the stub server lets it record the SMS gateway request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        View power = activity.findViewById(R.id.ll_power_button);
        // The power button must be visible and selected before it is pressed.
        assertTrue(power.getVisibility() == View.VISIBLE && power.isSelected());
        power.performClick();
        // Waits for a dialog other than the tip and for the button to be enabled again, i.e. the
        // check before confirming has finished.
        Platform.waitFor(() -> ShadowDialog.getLatestDialog() != tip && power.isEnabled());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Turn the device off?", text(confirm.getWindow().getDecorView(), R.id.tv_power_tips));
        confirm.findViewById(R.id.tv_power_confirm).performClick();
        Platform.waitFor(() -> server.array("sms").size() == 1);
        JsonObject sms = server.array("sms").get(0).getAsJsonObject();
        // The SMS goes to the card's ICCID with this fixed content, and the server then marks the
        // device as powered off.
        assertEquals("[\"8986010003\"]", sms.get("Iccids").toString());
        assertEquals("at+wpar=OnLine,0#", sms.get("Content").getAsString());
        assertFalse(server.array("devices").get(0).getAsJsonObject().get("PowerOn").getAsBoolean());

        // without the card's number nothing is sent
        server.array("devices").get(0).getAsJsonObject().remove("TMB");
        power.performClick();
        Platform.waitFor(() -> power.isEnabled());
        assertEquals("The number of the device's card is unknown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondBackPressQuits() throws Exception {
        server = Platform.start(seed(868120300000104L, "", ""));
        ShouHuMainActivity activity = open("868120300000104");
        // The first press only warns; the second press within the window finishes the screen.
        activity.onBackPressed();
        assertEquals("Press again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSignOpensItsChartOfTheDay() throws Exception {
        // Same format as the DT prefix in the seed and the chart's date label, so today's records
        // and label match.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // The latest position reports 150/95, and two of today's records (06:00 and 08:00) are
        // inserted before "places" by replacing that key.
        server = Platform.start(seed(868120300000105L, "", ",\"BP\":\"150/95\"").replace("\"places\"", "\"vitalSigns\":["
                + "{\"II\":868120300000105,\"DT\":\"" + today + "T06:00:00\",\"BP\":\"118/76\",\"HR\":70},"
                + "{\"II\":868120300000105,\"DT\":\"" + today + "T08:00:00\",\"BP\":\"150/95\",\"HR\":88}],\"places\""));
        ShouHuMainActivity activity = open("868120300000105");
        RecyclerView signs = activity.findViewById(R.id.rv_device_list_sign);
        TextView bp = signs.getChildAt(2).findViewById(R.id.tv_item_name);
        assertEquals("150/95", bp.getText().toString());
        // 150/95 is drawn in the alarm colour.
        assertEquals(activity.getResources().getColor(R.color.text_sign_alarm), bp.getCurrentTextColor());
        signs.getChildAt(2).performClick();
        Intent intent = started();
        assertEquals("BP", intent.getStringExtra("FieldName"));
        PhysicalSignActivity chart = Robolectric.buildActivity(PhysicalSignActivity.class, intent).setup().get();
        LineChart lines = chart.findViewById(R.id.lc_sign);
        Platform.waitFor(() -> lines.getData() != null && lines.getData().getDataSets().size() == 2);
        // Dataset 0 holds the first number of each reading and dataset 1 the second: 150 from the
        // 08:00 record and 76 from the 06:00 one.
        assertEquals(150f, lines.getData().getDataSets().get(0).getValues().get(1).getY(), 0);
        assertEquals(76f, lines.getData().getDataSets().get(1).getValues().get(0).getY(), 0);
        // the day before has no records; "next" does not go past today
        chart.findViewById(R.id.iv_sign_prev).performClick();
        // The previous day has no records, so a single data set is left and the empty text shows.
        Platform.waitFor(() -> lines.getData().getDataSets().size() == 1);
        assertEquals(View.VISIBLE, chart.findViewById(R.id.tv_sign_empty).getVisibility());
        // The first click returns to today and the second must not move past it, so the label ends
        // on today.
        chart.findViewById(R.id.iv_sign_next).performClick();
        chart.findViewById(R.id.iv_sign_next).performClick();
        assertEquals(today, text(chart, R.id.tv_sign_date));
        Platform.waitFor(() -> lines.getData().getDataSets().size() == 2);
        // Every statistics request, for any day, asked for BP of this imei.
        assertTrue(server.calls().stream().filter(c -> c.path.endsWith("StatisVitalSignList"))
                .allMatch(c -> "BP".equals(c.param("Fields")) && "868120300000105".equals(c.param("IMEI"))));
    }

    @Test
    public void aStoredLoginThatFailsLeadsBackToSignIn() throws Exception {
        server = Platform.start(seed(868120300000108L, "", ""));
        // A stored login whose password no longer matches the seeded account.
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"868120300000108\",\"password\":\"changed\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored login, the sign-in screen starts the main screen at once, marked as an
        // automatic login.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertTrue(main.getBooleanExtra("is_auto_login", false));
        screen = Robolectric.buildActivity(ShouHuMainActivity.class, main).setup();
        Platform.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your sign-in has expired, please sign in again"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing the expiry alert finishes the main screen and starts the sign-in screen
        // again.
        Platform.waitFor(() -> screen.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Waits until some intent has been started and returns it; the one-element array lets the
     * lambda store the popped intent.
     */
    static Intent started() throws Exception {
        Intent[] found = new Intent[1];
        Platform.waitFor(() -> (found[0] = next()) != null);
        return found[0];
    }
}
