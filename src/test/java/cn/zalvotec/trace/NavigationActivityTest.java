/*
 * Robolectric tests of the navigation flow, with the phone's position simulated through the
 * location manager's shadow. In the first test the map component, called through CC with a device,
 * starts NavigationActivity with a "phone;device" pair of lat,lng points; that screen starts
 * BNGuideActivity, whose text shows both points, and a call to the trace component then moves the
 * end point. The second test withholds the two permissions navigation needs, then grants them
 * through onRequestPermissionsResult and expects guidance to start.
 */
package cn.zalvotec.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.trace.ui.BNGuideActivity;
import cn.zalvotec.trace.ui.NavigationActivity;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Test
    public void navigatesFromThePhoneToTheDevice() throws Exception {
        // Location permission, an enabled GPS provider and mounted external storage are set before
        // the map component runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's position becomes the route's end point.
        Device car = new Device(868120300000002L);
        car.LA = 28.63;
        car.LO = 77.22;
        // Asks the map component to open navigation for the selected device.
        CC.obtainBuilder("component_map").setActionName("map_open_trace").addParam("map_key_selected_device", car).build().call();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6);
        here.setLongitude(77.2);
        here.setTime(System.currentTimeMillis());
        // The phone's fix becomes the route's start point.
        shadowOf(lm).simulateLocation(here);
        // A one-slot array lets the lambda store the intent, since captured locals cannot be
        // reassigned.
        Intent[] started = new Intent[1];
        Platform.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The extra holds "lat,lng;lat,lng", the phone first and the device second.
        assertEquals("28.6,77.2;28.63,77.22", started[0].getStringExtra("trace_key_latlng"));

        // The engine starts, plans the route and opens guidance, which shows the two points.
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, started[0]).setup().get();
        // Runs the posted work that starts the engine, plans the route and starts guidance.
        ShadowLooper.idleMainLooper();
        Intent guide = shadowOf(navigation).getNextStartedActivity();
        assertEquals(BNGuideActivity.class.getName(), guide.getComponent().getClassName());
        android.view.ViewGroup content = Robolectric.buildActivity(BNGuideActivity.class, guide).setup().get().findViewById(android.R.id.content);
        // Guidance shows its points in the first child of the content view.
        TextView view = (TextView) content.getChildAt(0);
        assertEquals("Start 28.6,77.2\nEnd 28.63,77.22", view.getText().toString());
        // The destination can move during guidance.
        CC.obtainBuilder("component_trace_ytmb").setActionName("trace_reset_end_point").addParam("trace_key_latlng", "28.64,77.23")
                .build().call();
        // The update is applied through the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals("Start 28.6,77.2\nEnd 28.64,77.23", view.getText().toString());
    }

    /** Takes back (the package no longer asks for them) or gives again the two permissions navigation needs. */
    private static void permit(boolean granted) {
        // The mutable package info is edited in place, so the change is what the app sees when it
        // checks permissions.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            // Matches either permission with or without a trailing "-".
            if (info.requestedPermissions[i].matches(".*(WRITE_EXTERNAL_STORAGE|ACCESS_FINE_LOCATION)-?")) {
                // "…ACCESS_FINE_LOCATION" becomes "…ACCESS_FINE_LOCATION-" when withheld, and the
                // "-" is stripped when given back, so calling this twice with the same flag
                // changes nothing.
                info.requestedPermissions[i] = info.requestedPermissions[i].replace("-", "") + (granted ? "" : "-");
            }
        }
    }

    @Test
    public void navigationStartsOnceTheAskedPermissionsAreGranted() {
        // Storage is mounted, so only the permissions hold navigation back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both permissions are withheld before the screen is created.
        permit(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra("trace_key_latlng", "28.6,77.2;28.63,77.22");
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        // Without them the screen asks for permissions with request code 1.
        assertEquals(1, shadowOf(screen.get()).getLastRequestedPermission().requestCode);
        // The screen is paused as if the system permission dialog covered it.
        screen.pause();
        permit(true);
        // Passes the request's own permission list, with 0, which is
        // PackageManager.PERMISSION_GRANTED, for both.
        screen.get().onRequestPermissionsResult(1, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        screen.resume();
        // Runs the work posted after resuming, which starts guidance.
        ShadowLooper.idleMainLooper();
        // The screen stays open once the permissions are granted.
        assertFalse(screen.get().isFinishing());
        assertEquals(BNGuideActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
