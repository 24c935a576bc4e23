/*
 * Drives the sign home page of the main screen against a stub platform built from a JSON seed. It
 * checks the status-count grid, the alarm type list, the province map, the ring view and the
 * screens these open. Each test starts the server, signs in with SignedIn.main, and polls with
 * Platform.waitFor until the asynchronous replies reach the views before it asserts. The @After
 * hook closes the signed-in screen and stops the server, so each test assigns server before
 * anything else. Server data is edited under a lock on server.store() and then reloaded through
 * the page.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.statistics.ui.SignSituationActivity;


import com.wxy.chinamapview.model.ProvinceModel;
import com.wxy.chinamapview.view.ChinaMapView;
import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.SignedIn;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSignFragmentTest {

    /**
     * The seed has one user, agent02 under AgentId 2, four devices and two districts. Three
     * devices belong to agent 2: two in district 110000 and one in 440000. Device 24 belongs to
     * AgentId 3, and the All=3 check below shows it is not counted for this agent. Only watch 21
     * has a name, which the location-tab test reads back as "Watch 21".
     */
    private static final String SEED = "{\"users\": [{\"UserId\": 5, \"UserAccount\": \"agent02\","
            + " \"Password\": \"e14fcd72fc01736928c70c08a0328de5\", \"AgentId\": 2, \"AccountType\": 1, \"IndexType\": 1}],"
            + " \"devices\": [{\"II\": 21, \"TN\": \"Watch 21\", \"Icon\": \"people\", \"IC\": 17, \"AgentId\": 2, \"SignStatus\": 4, \"DistrictId\": 110000},"
            + " {\"II\": 22, \"IC\": 17, \"AgentId\": 2, \"SignStatus\": 40, \"DistrictId\": 110000},"
            + " {\"II\": 23, \"IC\": 17, \"AgentId\": 2, \"SignStatus\": 0, \"DistrictId\": 440000},"
            + " {\"II\": 24, \"IC\": 17, \"AgentId\": 3, \"SignStatus\": 4, \"DistrictId\": 440000}],"
            + " \"districts\": [{\"DistrictId\": 110000, \"DistrictName\": \"北京\", \"ParentId\": 100000},"
            + " {\"DistrictId\": 440000, \"DistrictName\": \"广东\", \"ParentId\": 100000}]}";

    /**
     * Assigned by each test and stopped in stop(); if a test failed before Platform.start, stop()
     * would throw on null.
     */
    private PlatformServer server;

    @After
    public void stop() {
        SignedIn.close();
        server.stop();
    }

    /**
     * Renders a grid cell as "name=count", so each check is a single string comparison.
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * wait for the item count first.
     */
    private static String cell(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.tv_sign_name)).getText() + "="
                + ((TextView) item.findViewById(R.id.tv_sign_count)).getText();
    }

    /**
     * Index 0 of the map's province list is read as Beijing, and index 18 is read as Guangdong
     * further down, so both checks depend on the map model's province order.
     */
    private static ProvinceModel beijing(ChinaMapView map) {
        return map.getChinaMapModel().getProvinceslist().get(0);
    }

    @Test
    public void signHomeShowsCountsMapAndDetail() throws Exception {
        server = Platform.start(SEED);
        MainActivity activity = SignedIn.main("agent02");
        final RecyclerView grid = activity.findViewById(R.id.rv_sign_list);
        final ChinaMapView map = activity.findViewById(R.id.map);
        // Waits for the grid's nine cells and for a nonzero Beijing count together, so the
        // assertions below see both the grid and the map filled.
        Platform.waitFor(() -> grid.getAdapter().getItemCount() == 9 && beijing(map).getCount() > 0);
        // Cell positions 0, 2, 4 and 5 are checked: three of agent 2's devices count under All and
        // two of them as abnormal.
        assertEquals("All=3", cell(grid, 0));
        assertEquals("Abnormal=2", cell(grid, 2));
        assertEquals("High heart rate=1", cell(grid, 4));
        assertEquals("Low blood oxygen=0", cell(grid, 5));
        assertEquals(7, ((ListView) activity.findViewById(R.id.lv_alarm_type_list)).getAdapter().getCount());
        // Beijing: one high temperature, one high blood pressure with a high heart rate; Guangdong none
        assertEquals(3, beijing(map).getCount());
        // A province with alarms takes the alarm text colour from resources.
        assertEquals(activity.getResources().getColor(R.color.sign_text_alarm_color), beijing(map).getColor());
        assertEquals(0, map.getChinaMapModel().getProvinceslist().get(18).getCount()); // 广东
        long now = SystemClock.uptimeMillis();
        // A down and an up at (2, 2) inside the map count as a tap on Beijing, which shows a
        // "name:count" toast.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
        assertEquals("北京:3", ShadowToast.getTextOfLatestToast());

        // pull to refresh reloads both: Guangdong's watch now coughs
        synchronized (server.store()) {
            // Index 2 is device 23, agent 2's only device in district 440000, which held
            // SignStatus 0. The new status is what moves Guangdong from 0 to 1 and Abnormal from 2
            // to 3 after the reload.
            server.array("devices").get(2).getAsJsonObject().addProperty("SignStatus", 64);
        }
        // SwipeRefreshLayout keeps its listener in the private field mListener, so the test reads
        // it by reflection and calls onRefresh directly, as a pull gesture would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(activity.findViewById(R.id.rl_refresh))).onRefresh();
        Platform.waitFor(() -> map.getChinaMapModel().getProvinceslist().get(18).getCount() == 1 && "Abnormal=3".equals(cell(grid, 2)));
        // Beijing's devices were not edited, so its count stays at 3 after the reload.
        assertEquals(3, beijing(map).getCount());

        activity.findViewById(R.id.tv_china_detail).performClick();
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from that intent.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        SignMonitoringInfoActivity info = Robolectric.buildActivity(SignMonitoringInfoActivity.class, detail).setup().get();
        final RecyclerView table = info.findViewById(R.id.recyclerview);
        // The detail table has two rows, matching the two districts in the seed.
        Platform.waitFor(() -> table.getAdapter().getItemCount() == 2);
        View row = table.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("北京", ((TextView) row.findViewById(R.id.mAlarmType)).getText().toString());
        // Checks the second and third count columns of Beijing's row.
        assertEquals("1", ((TextView) row.findViewById(R.id.mAlarmNum2)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.mAlarmNum3)).getText().toString());
    }

    @Test
    public void aRebuiltViewShowsTheRingAndTheMapAgain() throws Exception {
        server = Platform.start(SEED);
        MainActivity activity = SignedIn.main("agent02");
        Platform.waitFor(() -> beijing(activity.findViewById(R.id.map)).getCount() > 0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment f : fragments.getFragments()) {
            // Detaching and re-attaching with commitNow destroys and recreates the fragment's view
            // while keeping the fragment, so views looked up earlier are stale and the map is
            // looked up again after the loop.
            if (f instanceof HomeSignFragment) { // as the pager does with a page it moves off screen and back
                fragments.beginTransaction().detach(f).commitNow();
                fragments.beginTransaction().attach(f).commitNow();
            }
        }
        final ChinaMapView map = activity.findViewById(R.id.map);
        // the ring and the map come with two separate answers
        Platform.waitFor(() -> beijing(map).getCount() == 3 && ring(activity) != null && ring(activity).length == 7);
    }

    /**
     * Reads the private mData field of the acv_sign view by reflection; it is null until the ring
     * has been given data.
     */
    private static float[] ring(MainActivity activity) {
        return ReflectionHelpers.getField(activity.findViewById(R.id.acv_sign), "mData");
    }

    @Test
    public void aWatchPickedInTheSituationComesBackSelectedOnTheLocationTab() throws Exception {
        server = Platform.start(SEED);
        MainActivity activity = SignedIn.main("agent02");
        final RecyclerView grid = activity.findViewById(R.id.rv_sign_list);
        Platform.waitFor(() -> grid.getAdapter().getItemCount() == 9);
        grid.findViewHolderForAdapterPosition(7).itemView.performClick(); // High temperature
        // The start can come after posted work, so the test polls with peek, which leaves the
        // intent in place for getNextStartedActivity to take.
        Platform.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SignSituationActivity situation = Robolectric.buildActivity(SignSituationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pages = situation.findViewById(cn.zalvotec.statistics.R.id.vp_pages);
        final RecyclerView list = ((FragmentPagerAdapter) pages.getAdapter()).getItem(7).getView()
                .findViewById(cn.zalvotec.statistics.R.id.rv_list);
        // Waits until the list holds one row and that row has a view holder, because performClick
        // needs a laid-out view.
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // watch 21 has no position yet, so it is not among the Location tab's cards
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the device finishes the situation screen, and the main pager then moves to index
        // 1.
        Platform.waitFor(situation::isFinishing);
        final ViewPager pager = activity.findViewById(R.id.vp_content);
        Platform.waitFor(() -> pager.getCurrentItem() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // hands the device to the Location tab
        // The selection is kept in SPUtil under last_selected_IMEI, so its value 21 shows that the
        // Location tab took watch 21.
        Platform.waitFor(() -> SPUtil.getLong("last_selected_IMEI", 0) == 21);
        LocationFragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) tab = (LocationFragment) f;
        }
        RecyclerView cards = tab.getView().findViewById(R.id.rv_device_change);
        assertEquals(1, cards.getAdapter().getItemCount());
        View card = cards.getLayoutManager().findViewByPosition(0);
        // The card shows the TN name from the seed.
        assertEquals("Watch 21", ((TextView) card.findViewById(R.id.tv_account_name)).getText().toString());
    }
}
