/*
 * Checks the street view screen opened with a Device parcel, as the main screen's map-type sheet
 * starts it, against a stub server seeded through the main-screen test's seed. The panorama text
 * must follow the position the server reports, and a position of 0,0 must produce a toast.
 */
package cn.zalvotec.shouhu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.shouhu.R;

import com.zalvotec.indiamarket.ytmb.Platform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class StreetViewActivityTest {

    private static ActivityController<StreetViewActivity> open(double la, double lo) {
        // Only II, LA and LO are set on the device passed in.
        Device device = new Device(868120300000106L);
        device.LA = la;
        device.LO = lo;
        // as the main screen's map-type sheet opens it
        return Robolectric.buildActivity(StreetViewActivity.class,
                new Intent().putExtra("map_key_selected_device", device)).setup();
    }

    @Test
    public void thePanoramaFollowsTheDevicesLivePosition() throws Exception {
        PlatformServer server = Platform.start(ShouHuMainActivityTest.seed(868120300000106L, "", ""));
        ActivityController<StreetViewActivity> screen = open(28.6139, 77.209);
        try {
            StreetViewActivity activity = screen.get();
            assertEquals("Street view", ShouHuMainActivityTest.text(activity, R.id.tv_title));
            TextView panorama = (TextView) ((ViewGroup) activity.findViewById(R.id.rl_quanjin)).getChildAt(0);
            // Coordinates are shown with five decimals: 28.6139 becomes "28.61390".
            assertEquals("28.61390, 77.20900", panorama.getText().toString());
            server.array("positions").get(0).getAsJsonObject().addProperty("LA", 28.62);
            // Ten idle seconds give the screen's polling time to fetch the changed latitude from
            // the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Platform.waitFor(() -> panorama.getText().toString().equals("28.62000, 77.20900"));

            // A second screen at 0,0 is opened and closed at once; only its toast is checked.
            open(0, 0).pause().stop().destroy();
            assertEquals("No street view at this position", ShadowToast.getTextOfLatestToast());
        } finally {
            screen.pause().stop().destroy();
            server.stop();
        }
    }
}
