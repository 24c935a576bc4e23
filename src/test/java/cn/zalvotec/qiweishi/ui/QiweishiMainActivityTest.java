/*
 * Drives the vehicle main screen in Robolectric against a stub platform server whose seed gives
 * the default car a number of its own. Most tests go through open(), which starts the server,
 * stores an auto-login record, lets the login screen start the main screen, and waits until polled
 * live data and the address have reached the screen. Helpers read views, find the car's rows in
 * the server's store, push live data through the component bus, tap the map at projected points
 * and pick items of the avatar dialog. The map, found through an async callback, and the activity
 * controller are shared by the test and the after-hook, which closes the screen before it stops
 * the server.
 */
package cn.zalvotec.qiweishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.imagepicker.widget.SelectDialog;
import cn.zalvotec.map.ui.TrailReplayActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;
import cn.zalvotec.qiweishi.R;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.web.ui.WebActivity;

import com.billy.cc.core.component.CC;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

/**
 * Native graphics draws real pixels, which the crop check and settle() read. The qualifiers give
 * 360 dp x 640 dp at xhdpi (2 px per dp), so the screen is 720 x 1280 px, the size of the bitmap
 * that settle() draws into.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QiweishiMainActivityTest {
    /** A car of its own, so that no other test's cached live data of the seed's car reaches this screen. */
    private static final String CAR = "868120300000098";
    /**
     * Every test assigns this before it can fail, because stop() calls it without a null check.
     */
    private PlatformServer server;
    /**
     * Set by the getMapAsync callback in open(). tap(), the marker checks and the camera checks
     * all need it.
     */
    private GoogleMap map;
    /**
     * Only tests that start the main screen set this. aRecreatedPageHoldsOneEmbeddedScreen leaves
     * it null, which is why stop() checks it.
     */
    private ActivityController<QiweishiMainActivity> screen;

    @After
    public void stop() {
        if (screen != null) screen.close(); // its polling stops before the next test
        server.stop();
    }

    /** The app starts with the car's stored login and goes on to the vehicle screen, which signs in again. */
    private QiweishiMainActivity open() throws Exception {
        // String.replace changes every occurrence, so each seed row that named the default car now
        // names CAR.
        server = Platform.start(Platform.defaultSeed().replace("868120300000002", CAR));
        // Must be stored before the login screen is built, so that its setup signs in on its own
        // and starts the main screen.
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"" + CAR + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"AccountType\":3}");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Built from the intent that the login screen started, so it gets whatever extras the
        // login put on it.
        screen = Robolectric.buildActivity(QiweishiMainActivity.class, next()).setup();
        final QiweishiMainActivity a = screen.get();
        ((MapView) ((ViewGroup) a.findViewById(R.id.fl_container_map)).getChildAt(0)).getMapAsync(m -> map = m);
        // Both conditions together mean the polled position data and the address lookup have both
        // landed. Each test then starts from a fully filled screen.
        Platform.waitFor(() -> text(a, R.id.tv_user_main_new_forecast_endurance_data).equals("215.0")
                && !text(a, R.id.tv_user_main_device_addr).isEmpty());
        // The intent that started this screen was taken at the line above, so this one comes next.
        // Taking it also empties the queue, so later next() calls see only what the test itself
        // starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction()); // the location permission
        return a;
    }

    /**
     * Each call removes one intent from the application's queue of started activities and returns
     * null once the queue is empty.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scans the named store array for the row whose II is CAR and returns that object itself, so
     * addProperty on the result changes the server's data. Returns null if no row matches.
     */
    private JsonObject stored(String array) {
        for (JsonElement e : server.array(array)) if (e.getAsJsonObject().get("II").getAsString().equals(CAR)) return e.getAsJsonObject();
        return null;
    }

    /** Pushes the car's live data with changes, as the device component does. */
    private void push(String json) {
        // Starts from the stored device row and takes only RS, GS and TTC from the given JSON. Any
        // other field in json is ignored.
        Device d = new Gson().fromJson(stored("devices"), Device.class);
        Device changed = new Gson().fromJson(json, Device.class);
        // The position is fixed at the seed's coordinates, so the marker stays where the other
        // checks expect it.
        d.LA = 28.63; d.LO = 77.22; d.RS = changed.RS; d.GS = changed.GS; d.TTC = changed.TTC;
        // A synchronous call, so the screen has handled the data by the time push() returns.
        CC.obtainBuilder("component_dynamic_device").setActionName("dynamic_device_receive_livelocation")
                .addParam("device_key_device_digital", d).build().call();
    }

    /**
     * The map's current projection turns the LatLng into pixels, so a camera move before the call
     * changes where the touch lands.
     */
    private void tap(MapView view, LatLng at) {
        Point p = map.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time form a click for the map.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Draws the screen once, so that the side bar's slide runs. */
    private static void settle(Activity a) {
        // Idle, draw, idle: the first idle runs queued work, drawing the decor view gives the
        // drawer a frame to start its slide, and the second idle lets the slide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks an item of the avatar's choice dialog. */
    private static void choose(int item) {
        // Keeps the last SelectDialog among the shown dialogs, so a SelectDialog must already be
        // showing when choose() is called.
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SelectDialog) dialog = d;
        // The dialog's layout is read as the content view's first child holding a ListView first.
        // The item index is passed as both position and id.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) content.getChildAt(0)).performItemClick(null, item, item);
    }

    @Test
    public void showsTheCarItsStatusAndOpensItsPages() throws Exception {
        final QiweishiMainActivity a = open();
        assertEquals("Car Tracker", text(a, R.id.user_main_user_name));
        assertEquals("Moving", text(a, R.id.tv_user_main_new_run_type));
        assertEquals(Color.parseColor("#01B60A"), ((TextView) a.findViewById(R.id.tv_user_main_new_run_type)).getCurrentTextColor());
        assertEquals(a.getString(R.string.locate_type_weixing), text(a, R.id.tv_user_main_new_location_type));
        // The expected text goes through the same TimeUtil call, so the check holds whatever the
        // clock and locale are.
        assertEquals(TimeUtil.getShowTime(a, "2026-12-17 08:42:00"), text(a, R.id.tv_user_main_new_refresh_time));
        // The three readings are compared as one list, so a failure shows all of them at once.
        assertEquals(Arrays.asList("26.5", "12.6", "80.0"), Arrays.asList(text(a, R.id.tv_user_main_new_environment_temperature_data),
                text(a, R.id.tv_user_main_new_outer_electric_tension_data), text(a, R.id.tv_user_main_new_forecast_electric_quantity_data)));
        assertEquals(a.getString(R.string.user_main_new_not_fortification), text(a, R.id.tv_user_main_new_not_fortify));
        assertEquals(new LatLng(28.63, 77.22), map.getMarkers().get(0).getPosition());

        // The next poll (15 s) shows a zero reading as "--"; a push changes the state colour and the fortification.
        synchronized (server.store()) {
            stored("positions").addProperty("Temp", "0");
        }
        // Advances the main looper by one 15 s poll period, which fires the poll that reads the
        // changed Temp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Platform.waitFor(() -> text(a, R.id.tv_user_main_new_environment_temperature_data).equals("--"));
        // RS 3 turns the state grey and GS "1" shows it as fortified. TTC stays "T126", the model
        // that later commands need.
        push("{\"RS\":3,\"GS\":\"1\",\"TTC\":\"T126\"}");
        assertEquals(Color.parseColor("#999999"), ((TextView) a.findViewById(R.id.tv_user_main_new_run_type)).getCurrentTextColor());
        assertEquals(a.getString(R.string.user_main_remote_already_fortification), text(a, R.id.tv_user_main_new_not_fortify));

        // The message module's count of new alarms shows on the badge.
        SPUtil.putInt("4new_alarm_count", 120);
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(" 99+ ", text(a, R.id.tv_alert_count));

        // A tap on the car or on the map opens the location page (its fragment comes with the Location tab).
        MapView mapView = (MapView) ((ViewGroup) a.findViewById(R.id.fl_container_map)).getChildAt(0);
        // The first tap hits the car's marker and the second an empty point nearby. Both are
        // expected to start a page with fragment type 3.
        tap(mapView, new LatLng(28.63, 77.22));
        assertEquals(3, next().getIntExtra("user_key_main_fragment_type", 0));
        tap(mapView, new LatLng(28.60, 77.25));
        assertEquals(3, next().getIntExtra("user_key_main_fragment_type", 0));

        // The menu button opens the side bar; back closes it first, then leaves only on a second press.
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer only reports itself open after settle() has run its slide.
        a.findViewById(R.id.ll_user_main_user_icon).performClick();
        settle(a);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        a.onBackPressed();
        settle(a);
        // No toast yet shows that the first back press only closed the drawer.
        assertTrue(!drawer.isDrawerOpen(Gravity.START) && ShadowToast.getTextOfLatestToast() == null);
        a.onBackPressed();
        assertEquals(a.getString(R.string.out_confirm), ShadowToast.getTextOfLatestToast());
        // The second press only shows the confirmation toast and starts nothing. The third starts
        // the home screen.
        assertNull(next());
        a.onBackPressed();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));

        // "More" and the messages host the user and message pages; settings and data card open theirs.
        for (int id : new int[]{R.id.ll_side_bar_more, R.id.ll_user_main_msg}) {
            a.findViewById(id).performClick();
            QiweishiBlankActivity page = Robolectric.buildActivity(QiweishiBlankActivity.class, next()).setup().get();
            assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container));
        }
        while (next() != null) ; // what the pages start themselves
        a.findViewById(R.id.ll_side_bar_msg_set).performClick();
        assertEquals(MessageSettingActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.ll_side_bar_device_traffic_card).performClick();
        final Intent[] web = new Intent[1];
        // The web page starts only after a request completes, so this polls the queue. The
        // one-element array lets the lambda store the intent.
        Platform.waitFor(() -> (web[0] = next()) != null);
        assertEquals(WebActivity.class.getName(), web[0].getComponent().getClassName());
        // The URL carries the seed's card iccid as a query parameter.
        assertTrue(web[0].getStringExtra("web_key_url").contains("iccid=89860168120300000002&"));
    }

    @Test
    public void aRecreatedPageHoldsOneEmbeddedScreen() {
        // Needs only a running server, since no main screen or login is involved.
        server = Platform.start(Platform.defaultSeed());
        ActivityController<QiweishiBlankActivity> page = Robolectric.buildActivity(QiweishiBlankActivity.class,
                new Intent().putExtra("user_key_main_fragment_type", 1)).setup().recreate();
        // After recreate() restores its state, the page must still hold exactly one fragment in
        // its container.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_fragment_container).count());
    }

    @Test
    public void aFailedSignInReturnsToTheSignInForm() throws Exception {
        server = Platform.start(Platform.defaultSeed().replace("868120300000002", CAR));
        // A password that does not match the seed's account, so the automatic sign-in fails.
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"" + CAR + "\",\"password\":\"changed\",\"AccountType\":3}");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Assigned to screen so that stop() closes it.
        screen = Robolectric.buildActivity(QiweishiMainActivity.class, next()).setup();
        QiweishiMainActivity a = screen.get();
        Platform.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.user_check_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Dismissing the error dialog and idling the looper let the screen finish and start the
        // login screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void slidesTheButtonsRefreshesReplaysAndSendsCommands() throws Exception {
        final QiweishiMainActivity a = open();
        // The handle slides the button row up into view.
        View panel = a.findViewById(R.id.ll_bottom_four_button_and_arrow);
        // Records the panel's position first, because the check below is relative to it.
        float y = panel.getY();
        a.findViewById(R.id.ll_user_main_new_indicating_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The panel must rise by exactly the button row's height, give or take 1 px.
        assertEquals(y - a.findViewById(R.id.ll_bottom_four_button).getHeight(), panel.getY(), 1);
        assertEquals(180, a.findViewById(R.id.iv_user_main_new_indicating_arrow).getRotation(), 0);

        // Refresh turns its icon and brings the map back to the car.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(28.5, 77.1)));
        a.findViewById(R.id.ll_user_main_refresh).performClick();
        // An attached animation means the refresh icon is turning.
        assertNotNull(a.findViewById(R.id.iv_user_main_refresh).getAnimation());
        Platform.waitFor(() -> map.getCameraPosition().target.equals(new LatLng(28.63, 77.22)));

        // Each row pairs a view id with the map_key_trail_model value that its replay intent must
        // carry.
        int[][] replays = {{R.id.tv_user_main_new_last_times, 10181}, {R.id.tv_user_main_new_last_day, 10182},
                {R.id.tv_user_main_new_more, 10187}};
        for (int[] r : replays) {
            a.findViewById(r[0]).performClick();
            Intent replay = next();
            assertEquals(TrailReplayActivity.class.getName(), replay.getComponent().getClassName());
            assertEquals(r[1], replay.getIntExtra("map_key_trail_model", 0));
        }

        // Each command goes to the car; the platform's answer shows as a toast.
        int[][] commands = {{R.id.tv_user_main_one_key_fence, 1061, 0}, {R.id.tv_user_main_cacel_fortification, 1061, 1},
                {R.id.tv_user_main_keyless_start, 1105, 0}, {R.id.tv_user_main_smart_car_fount, 1047, 0}};
        for (int[] c : commands) {
            // Reset so that waitFor sees this command's toast, not one left from the last command.
            ShadowToast.reset();
            a.findViewById(c[0]).performClick();
            Platform.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(a.getString(R.string.qiweishi_order_send_success), ShadowToast.getTextOfLatestToast());
            // The last command stored, i.e. the one that this click sent.
            JsonObject sent = server.array("commands").get(server.array("commands").size() - 1).getAsJsonObject();
            // Written as one string, for example "1061 " + CAR + " [0]" for the first row.
            // ParamVals is a JSON array, so its toString is "[0]".
            assertEquals(c[1] + " " + CAR + " [" + c[2] + "]", sent.get("CmdCode").getAsString() + " "
                    + sent.get("IMEI").getAsString() + " " + sent.get("ParamVals"));
        }
        // Keyless start and find car are only for the T126.
        int sent = server.array("commands").size();
        // TTC "T169" makes the car a model that these two commands do not support.
        push("{\"RS\":1,\"GS\":\"0\",\"TTC\":\"T169\"}");
        ShadowToast.reset();
        a.findViewById(R.id.tv_user_main_keyless_start).performClick();
        a.findViewById(R.id.tv_user_main_smart_car_fount).performClick();
        // Both clicks show the unsupported toast and neither sends a command.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.user_main_current_device_unsurport_this_order), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.array("commands").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void avatarIsPickedCroppedShownUploadedAndReset() throws Exception {
        final QiweishiMainActivity a = open();
        // A 300 x 200 picture among the phone's images.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "car.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserts a MediaStore row and reads back its DATA path. The PNG is then written to that
        // path, so the picker finds a real file there.
        Cursor row = a.getContentResolver().query(a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker needs storage read permission to list the phone's images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // From the album: the picture is cropped to a 500 px circle, shown and uploaded onto the car.
        a.findViewById(R.id.iv_user_main_new_default_image).performClick();
        // Item 1 of the avatar dialog is the album. Item 0 is the camera and item 2 is the
        // default.
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QiweishiMainActivity.REQUEST_CODE_SELECT, pick.requestCode);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        GridView cells = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        // Cell 0 is the camera, so cell 1, clicked next, is the inserted picture.
        assertEquals(2, cells.getAdapter().getCount()); // the camera and the picture
        cells.performItemClick(null, 1, 1);
        assertEquals(1004, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        String path = ((ArrayList<ImageItem>) result.getSerializableExtra("extra_result_items")).get(0).path;
        Bitmap cropped;
        try (InputStream in = new FileInputStream(path)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // The crop is 500 x 500, its corner pixel is fully transparent because it lies outside the
        // circle, and its centre (250, 250) keeps the source's blue.
        assertEquals(Arrays.asList(500, 500, 0, Color.BLUE), Arrays.asList(cropped.getWidth(), cropped.getHeight(),
                Color.alpha(cropped.getPixel(0, 0)), cropped.getPixel(250, 250)));
        // Feeds the picker's result back to the screen as if the picker had returned it.
        shadowOf(a).receiveResult(pick.intent, 1004, result); // shown at once; later the poll shows the uploaded one
        // The avatar view's tag is the image request. Its "model" field holds the local path the
        // screen loaded.
        assertEquals(path, ReflectionHelpers.getField(a.findViewById(R.id.iv_user_main_new_default_image).getTag(), "model"));
        // The upload is done once the stored device row has an HPU field whose value ends in the
        // cropped file's name.
        Platform.waitFor(() -> stored("devices").has("HPU"));
        assertTrue(stored("devices").get("HPU").getAsString().endsWith("/" + new File(path).getName()));

        // Taking a photo opens the camera at once.
        a.findViewById(R.id.iv_user_main_new_default_image).performClick();
        // With the camera chosen, the picker page starts an image-capture intent as soon as it is
        // set up.
        choose(0);
        pick = shadowOf(a).getNextStartedActivityForResult();
        ImageGridActivity camera = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());

        // Leaving the picker without a choice uploads nothing again.
        Dialog loading = ReflectionHelpers.getField(a, "mLoadingDialog");
        Platform.waitFor(() -> !loading.isShowing());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!loading.isShowing());

        // "Default" deletes the picture on the platform.
        a.findViewById(R.id.iv_user_main_new_default_image).performClick();
        // Choosing "default" makes the screen remove HPU from the stored row.
        choose(2);
        Platform.waitFor(() -> !stored("devices").has("HPU"));
    }
}
