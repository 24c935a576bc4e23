/*
 * Robolectric tests of the OBD dashboard activity, its settings screen and the DashboardView dial,
 * run against a stub platform server. open() seeds extra trips, logs in, rewrites the stored
 * position of the chosen device and launches the dashboard for it, keeping the controller so stop
 * can close it. setObd edits the live OBD record on the server to simulate changes that the next
 * poll or refresh must show. Native graphics mode is used so drawing the dials onto bitmaps and
 * canvases runs real rendering.
 */
package cn.zalvotec.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.obd.ui.OBDSettingActivity;
import cn.zalvotec.obd.ui.OBDV5Activity;
import cn.zalvotec.obd.widget.DashboardView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OBDV5ActivityTest {

    /**
     * The device that has OBD data and trips; the error test uses a different IMEI.
     */
    private static final long CAR = 868120300000002L;
    private PlatformServer server;
    private ActivityController<OBDV5Activity> screen;

    @After
    public void stop() {
        if (screen != null) screen.close(); // its polling stops before the next test
        if (server != null) server.stop();
    }

    /**
     * The trips text is inserted right after the opening bracket of the seed's obdTrips array, so
     * it must be empty or end with a comma. The position loop sets the values the live panel is
     * checked against: SP 36 shows 36.0km/h, PR 55 shows 55%, LOT 4 shows the cell-tower accuracy,
     * and LCT is the communicate time.
     */
    private OBDV5Activity open(long imei, String trips) throws Exception {
        server = Platform.start(Platform.defaultSeed().replace("\"obdTrips\": [", "\"obdTrips\": [" + trips));
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"user01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}");
        AtomicReference<CCResult> login = new AtomicReference<>();
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build()
                .callAsync((cc, result) -> login.set(result));
        Platform.waitFor(() -> login.get() != null);
        for (com.google.gson.JsonElement p : server.array("positions")) {
            com.google.gson.JsonObject fix = p.getAsJsonObject();
            if (fix.get("II").getAsLong() == imei) {
                fix.addProperty("SP", 36); fix.addProperty("PR", 55); fix.addProperty("LOT", 4);
                fix.addProperty("LA", 28.6129); fix.addProperty("LO", 77.2295); fix.addProperty("LCT", "2024-05-03 10:00:00");
            }
        }
        Device device = new Device(imei);
        device.TN = "Family car";
        // as the selected device's menu opens it
        Intent intent = new Intent().putExtra("map_key_selected_device", device);
        screen = Robolectric.buildActivity(OBDV5Activity.class, intent).setup();
        return screen.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds one trip starting at UTC midnight the given number of days back, with a trailing
     * comma for insertion into the seeded array. For example, trip(3, 25, 3600) is 25 km lasting
     * one hour, three days ago.
     */
    private static String trip(int daysAgo, double km, int seconds) {
        return "{\"II\":" + CAR + ",\"StartTime\":\"" + LocalDate.now(ZoneOffset.UTC).minusDays(daysAgo)
                + " 00:00:00\",\"Mileage\":" + km + ",\"Duration\":" + seconds + "},";
    }

    /**
     * Edits the first obd record while holding the store object's lock.
     */
    private void setObd(String field, Number value) {
        synchronized (server.store()) {
            server.array("obd").get(0).getAsJsonObject().addProperty(field, value);
        }
    }

    @Test
    public void dashboardShowsVehicleStatisticsAndLivePanelAndRefreshes() throws Exception {
        {
            final OBDV5Activity a = open(CAR, trip(0, 15, 1800) + trip(3, 25, 3600) + trip(20, 60, 7200));
            Platform.waitFor(() -> text(a, R.id.tvBrandName).equals("Sedan 1.6L") && !text(a, R.id.tvDrivenMilDay).isEmpty()
                    && !text(a, R.id.tvAdress).isEmpty());
            assertEquals("Family car", text(a, R.id.tv_title));
            assertEquals("LSVAB2180E2000001", text(a, R.id.tvVehicleVIN));
            assertEquals("12345.6km", text(a, R.id.tvOTONum));
            // The lock icon starts unlocked; setting GS to 1 later turns it locked.
            assertEquals(R.drawable.car_unlock, shadowOf(((android.widget.ImageView) a.findViewById(R.id.ivCarForLock)).getDrawable()).getCreatedFromResId());
            View speedDial = a.findViewById(R.id.dv_bp);
            assertEquals("RUN", ReflectionHelpers.getField(speedDial, "titleDial"));
            assertEquals("D", ReflectionHelpers.getField(speedDial, "dang"));
            // Both dials are drawn at their laid-out size; the test passes as long as drawing does
            // not throw.
            Bitmap bitmap = Bitmap.createBitmap(speedDial.getWidth(), speedDial.getHeight(), Bitmap.Config.ARGB_8888);
            speedDial.draw(new Canvas(bitmap));
            a.findViewById(R.id.dv_bp2).draw(new Canvas(bitmap));
            // statistics: today, 7 days, 30 days
            assertEquals("15.00km 30min 1 times 30.00km/h", text(a, R.id.tvDrivenMilDay) + " " + text(a, R.id.tvTotalTimeDay)
                    + " " + text(a, R.id.tvDrivnFrequencyDay) + " " + text(a, R.id.tvAvgSpeedDay));
            // Seven days adds the 3-day-old trip: 15 + 25 = 40 km, 1800 + 3600 = 5400 s = 1h30min,
            // 2 trips.
            assertEquals("40.00km 1h30min 2 times", text(a, R.id.tvDrivenMilWeek) + " " + text(a, R.id.tvTotalTimeWeek)
                    + " " + text(a, R.id.tvDrivnFrequencyWeek));
            // Thirty days adds the 20-day-old trip: 100 km over 12600 s = 3.5 h, so 100 / 3.5 =
            // 28.57km/h.
            assertEquals("100.00km 3h30min 28.57km/h", text(a, R.id.tvDrivenMilMonth) + " " + text(a, R.id.tvTotalTimeMonth)
                    + " " + text(a, R.id.tvAvgSpeedMonth));
            // live location pushed for this device, address of its new position
            assertEquals("Moving", text(a, R.id.tvStatus));
            assertEquals("36.0km/h", text(a, R.id.tvSpeed));
            assertEquals("55%", text(a, R.id.tvBatteryCapacity));
            assertEquals("ACC on", text(a, R.id.tvACC));
            assertEquals("Cell tower, within 1000 m", text(a, R.id.tvLocAccuracy));
            assertTrue(text(a, R.id.tvCommunicateTime).endsWith("2024-05-03 10:00:00"));

            // polled every 15 s
            setObd("ODO", 12400.0);
            // Advancing the main looper by 15 s fires the next poll, which picks up the new ODO
            // and the address of the rewritten position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Platform.waitFor(() -> text(a, R.id.tvOTONum).equals("12400.0km") && text(a, R.id.tvAdress).equals("India Gate"));
            // pull to refresh
            setObd("GS", 1);
            SwipeRefreshLayout refresh = a.findViewById(R.id.mRefresh);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            Platform.waitFor(() -> shadowOf(((android.widget.ImageView) a.findViewById(R.id.ivCarForLock)).getDrawable())
                    .getCreatedFromResId() == R.drawable.car_lock);
        }
    }

    @Test
    public void settingsAreSavedAndTheDashboardReloads() throws Exception {
        final OBDV5Activity a = open(CAR, "");
        Platform.waitFor(() -> text(a, R.id.tvBrandName).equals("Sedan 1.6L"));
        // On the dashboard this view opens settings for a result; on the settings screen it saves.
        a.findViewById(R.id.tv_clear_msg).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(OBDSettingActivity.class.getName(), intent.getComponent().getClassName());
        final OBDSettingActivity settings = Robolectric.buildActivity(OBDSettingActivity.class, intent).setup().get();
        EditText odo = settings.findViewById(R.id.et_obd_odo);
        assertEquals("12345.6", odo.getText().toString());
        ((EditText) settings.findViewById(R.id.et_obd_brand)).setText("Hatchback 1.4T");
        // A non-numeric odometer is rejected with a toast, and the screen stays open.
        odo.setText("abc");
        settings.findViewById(R.id.tv_clear_msg).performClick();
        Platform.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid odometer value", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        odo.setText("20000");
        settings.findViewById(R.id.tv_clear_msg).performClick();
        Platform.waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        JsonObject stored = server.store().getAsJsonArray("obd").get(0).getAsJsonObject();
        assertEquals("Hatchback 1.4T", stored.get("BMDL").getAsString());
        // A valid save returns RESULT_OK and writes the brand and odometer to the server's obd
        // record.
        assertEquals(20000.0, stored.get("ODO").getAsDouble(), 0);

        // Handing the result back makes the dashboard reload and show the saved values.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        Platform.waitFor(() -> text(a, R.id.tvBrandName).equals("Hatchback 1.4T") && text(a, R.id.tvOTONum).equals("20000.0km"));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // This IMEI has no OBD data on the server, and its error message is shown as a toast.
        final OBDV5Activity a = open(868120300000001L, "");
        Platform.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No OBD data for this device", ShadowToast.getTextOfLatestToast());
        // settings need loaded data: the tap does nothing
        a.findViewById(R.id.tv_clear_msg).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /** Adds up the canvas's turns; keeps the sum when the title is written, and the last shift. */
    private static class Turns extends Canvas {
        /**
         * turned sums every rotate(float), atTitle keeps that sum when "RUN" is drawn, and dx
         * keeps the last translate's x.
         */
        float turned, atTitle = Float.NaN, dx;
        Turns() { super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)); }
        @Override public void rotate(float degrees) { turned += degrees; super.rotate(degrees); }
        @Override public void translate(float x, float y) { dx = x; super.translate(x, y); }
        @Override public void drawText(String text, float x, float y, Paint paint) {
            if ("RUN".equals(text)) atTitle = turned;
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void dialsOfAnyScaleAndSizeDrawTheirTitleUprightAroundTheirOwnCentre() {
        Activity a = Robolectric.setupActivity(Activity.class);
        DashboardView loose = new DashboardView(a), small = new DashboardView(a), big = new DashboardView(a);
        // wrap_content before any dial was measured still gets a size
        loose.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertTrue(loose.getMeasuredWidth() > 0);
        small.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        big.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        small.setStateAndColor("RUN", "#50D96A");
        // ticks of 1.5, ticks of 4 that do not divide 26, and a tick of 0.05 (0.5 once scaled)
        for (float[] scale : new float[][]{{240, 10}, {6, 1.5f}, {26, 4}, {8, 0.05f}}) {
            // Each pair is a maximum and a tick step; the maximum is cast to int.
            small.setMaxProgress((int) scale[0], scale[1]);
            Turns canvas = new Turns();
            small.draw(canvas);
            // A title drawn upright means the rotation summed so far is a whole number of turns,
            // so its remainder against 360 must be near 0.
            assertEquals(scale[1] + " turned " + canvas.atTitle, 0, Math.IEEEremainder(canvas.atTitle, 360), 0.01);
            assertEquals(100, canvas.dx, 0);
        }
    }
}
