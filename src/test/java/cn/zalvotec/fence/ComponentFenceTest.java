/*
 * Robolectric test of the fence component on a fixed 360x640dp xhdpi screen. The test signs in as
 * the seed's second user through the stored login. "fence_get_fence_by_terid" returns a device
 * together with its fence read from the server. "fence_open_fence_list" starts FenceActivity,
 * where moving the map, the radius SeekBar and the save button change the fence and store it on
 * the server. open waits until the activity's MapView has drawn exactly one fence circle before
 * the test goes on.
 */
package cn.zalvotec.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.fence.ui.FenceActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComponentFenceTest {
    private PlatformServer server;
    /**
     * Kept so the first fence screen can be paused, stopped and destroyed before a second one
     * opens.
     */
    private ActivityController<FenceActivity> screen;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The name uses the last two digits of the IMEI, so 868120300000011 becomes "Device 11".
     */
    private static Device device(long imei, double la, double lo) {
        Device d = new Device(imei);
        d.TN = "Device " + imei % 100;
        d.LA = la;
        d.LO = lo;
        return d;
    }

    private static Device fenceOf(Device d) throws Exception {
        // The answer comes through an async callback, and the one-element array lets the lambda
        // store it for the wait. The returned device has a null deviceFence when the server holds
        // no fence for it.
        CCResult[] result = new CCResult[1];
        CC.obtainBuilder("component_fence").setActionName("fence_get_fence_by_terid").addParam("map_key_selected_device", d)
                .build().callAsync((cc, r) -> result[0] = r);
        Platform.waitFor(() -> result[0] != null);
        return result[0].getDataItem("map_key_selected_device");
    }

    /** The fence screen as the component opens it, with its map and circle drawn. */
    private FenceActivity open(Device d, GoogleMap[] map) throws Exception {
        // The synchronous call only starts the activity. Robolectric records the intent, and the
        // next lines build the activity from it.
        CC.obtainBuilder("component_fence").setActionName("fence_open_fence_list").addParam("map_key_selected_device", d).build().call();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(FenceActivity.class, intent).setup();
        FenceActivity a = screen.get();
        // The MapView is added to the container after start-up, so the test waits for a child
        // before asking it for its map.
        Platform.waitFor(() -> ((ViewGroup) a.findViewById(R.id.rl_map_container)).getChildCount() > 0);
        ((MapView) ((ViewGroup) a.findViewById(R.id.rl_map_container)).getChildAt(0)).getMapAsync(m -> map[0] = m);
        Platform.waitFor(() -> map[0] != null && map[0].getCircles().size() == 1);
        return a;
    }

    @Test
    public void fenceIsReadShownMovedResizedAndSaved() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        // The JSON of the seed's second user, stored under auto_login_key, makes later requests
        // run as that account.
        SPUtil.putString("auto_login_key", server.array("users").get(1).toString());
        Device taxi = device(868120300000011L, 28.645, 77.195), truck = device(868120300000012L, 28.57, 77.24);
        // The taxi already has a 300 m fence and the truck has none.
        assertEquals(300, fenceOf(taxi).deviceFence.MRegionS.SR);
        assertNull(fenceOf(truck).deviceFence);

        GoogleMap[] map = new GoogleMap[1];
        FenceActivity a = open(taxi, map);
        Circle circle = map[0].getCircles().get(0);
        // The circle is centred on the stored fence, not on the taxi's own position (28.645,
        // 77.195).
        assertEquals(new LatLng(28.6519, 77.1909), circle.getCenter());
        assertEquals("Radius 300 m", ((TextView) a.findViewById(R.id.tv_fence_radius)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_center_point).getVisibility());
        // Moving the map (reported when the zoom changes) moves the centre.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(28.66, 77.2)));
        a.findViewById(R.id.rl_zoomin).performClick();
        a.findViewById(R.id.rl_zoomout).performClick();
        assertEquals(new LatLng(28.66, 77.2), circle.getCenter());
        // The radius control redraws the fence through the map's dynamic component.
        ((SeekBar) a.findViewById(R.id.sb_fence_radius)).setProgress(400);
        assertEquals(500, circle.getRadius(), 0);
        assertEquals("Radius 500 m", ((TextView) a.findViewById(R.id.tv_fence_radius)).getText().toString());
        a.findViewById(R.id.btn_fence_save).performClick();
        Platform.waitFor(a::isFinishing);
        assertEquals("Fence saved", ShadowToast.getTextOfLatestToast());
        JsonObject saved = server.array("fences").get(0).getAsJsonObject().getAsJsonObject("MRegionS");
        // The centre is stored longitude first, then latitude: a camera target of 28.66, 77.2 is
        // saved as [77.2, 28.66].
        assertEquals("{\"Center\":[77.2,28.66],\"SR\":500}", saved.toString());
        screen.pause().stop().destroy(); // opened without the overview map (as from the guardian screen): no one takes the fence

        // A device without a fence starts from its position; once saved, the overview map gets it.
        FenceActivity b = open(truck, map);
        // With no fence stored, the circle starts at the truck's own position.
        assertEquals(new LatLng(28.57, 77.24), map[0].getCircles().get(0).getCenter());
        b.findViewById(R.id.btn_fence_save).performClick();
        Platform.waitFor(b::isFinishing);
        Device withFence = fenceOf(truck);
        // The new fence gets id 2, after the taxi's fence. Center[1] holds the latitude, so it
        // must equal the truck's 28.57.
        assertEquals(2, withFence.deviceFence.FenceId);
        assertEquals(500, withFence.deviceFence.MRegionS.SR);
        assertTrue(withFence.deviceFence.MRegionS.Center[1] == 28.57);
    }
}
