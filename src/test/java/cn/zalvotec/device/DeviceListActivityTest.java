/*
 * Robolectric tests for the device picker that the device component starts on
 * "device_open_device_list". Each test signs an account in against a PlatformServer built from the
 * default seed, drives DeviceListActivity and its child screens with clicks, and checks the shown
 * counts and rows and the CCResult delivered to the caller. The picker is built from the intent
 * the component call started, so openPicker must make the call first. Results from the agent and
 * search screens are handed back with receiveResult, because the test builds those screens itself.
 */
package cn.zalvotec.device;

import static cn.zalvotec.device.ComponentDeviceTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.device.ui.AgentListActivity;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Each test assigns this before anything else, and stop() shuts it down after the test.
     */
    private PlatformServer server;
    /**
     * The main-thread callback in openPicker fills this with the caller's answer. Tests wait on it
     * and set it back to null before reopening, so a later wait sees only the new answer.
     */
    private final AtomicReference<CCResult> picked = new AtomicReference<>();

    /**
     * Clears the list and total that ComponentDevice keeps statically, so one test's rows never
     * show up in the next. Within a single test the kept list is reused on the next opening.
     */
    @Before
    public void forgetTheSavedList() {
        ComponentDevice.sDeviceList = new ArrayList<>();
        ComponentDevice.sTotalSize = -1;
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the picker as the Location tab does and waits for its first page. */
    private DeviceListActivity openPicker() throws Exception {
        // The answer arrives only when the picker finishes, so the callback stores it for later
        // checks. The component starts the activity, and the next line picks that up.
        CC.obtainBuilder("component_device").setActionName("device_open_device_list").build()
                .callAsyncCallbackOnMainThread((cc, result) -> picked.set(result));
        // setup() runs the picker through create, start and resume with the same extras a real
        // launch would give it.
        DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, started()).setup().get();
        // The first page has arrived when the title shows a count in brackets, as in "All(12)",
        // and the all-devices total is a plain number.
        Platform.waitFor(() -> text(picker, R.id.tv_item_counts).contains("(") && text(picker, R.id.rb_type_all_sum).matches("\\d+"));
        return picker;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next activity
     * started after the previous call.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric does not lay views out by itself. Without measuring and laying out the list at
     * 1080 by 6000 pixels, the RecyclerView would have no child rows for clickRow to find.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /**
     * Clicks the first laid-out row whose name equals name exactly. A row that was not bound as a
     * child counts as missing and fails the test.
     */
    private static void clickRow(Activity activity, int listId, String name) {
        RecyclerView list = list(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no row " + name);
    }

    private static void waitForText(Activity activity, int id, String expected) throws Exception {
        Platform.waitFor(() -> text(activity, id).equals(expected));
    }

    /** The "others" popup's rows as shown. */
    private static String popupRows(DeviceListActivity picker) {
        // The click opens the popup, and the app's latest popup window is read on the next line.
        // The popup stays open, so callers either dismiss it or click one of its rows.
        picker.findViewById(R.id.tv_others_menu).performClick();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder shown = new StringBuilder();
        // Each row view is built from the adapter and the texts are joined by single spaces, as in
        // "Offline(2) Sleep(1) Alarm(2) Followed(2) Other(1)".
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(((TextView) rows.getAdapter().getView(i, null, rows)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void agentSeesStateCountsFiltersByTabAndPopupAndSwitchesAgent() throws Exception {
        server = signIn(Platform.defaultSeed(), "agent01");
        DeviceListActivity picker = openPicker();
        assertEquals("All(12)", text(picker, R.id.tv_item_counts));
        assertEquals("agent01", text(picker, R.id.tv_userName));
        // The four totals are, in order, all, online, offline and others.
        assertEquals("12 4 4 2", text(picker, R.id.rb_type_all_sum) + " " + text(picker, R.id.rb_type_online_sum)
                + " " + text(picker, R.id.rb_type_offline_sum) + " " + text(picker, R.id.rb_type_others_sum));

        // The online tab filters the list to moving devices and selects the tab, so the title
        // becomes "Moving(4)" with four rows.
        picker.findViewById(R.id.rl_type_online).performClick();
        waitForText(picker, R.id.tv_item_counts, "Moving(4)");
        assertEquals(4, list(picker, R.id.rv_data_list).getAdapter().getItemCount());
        assertTrue(picker.findViewById(R.id.rl_type_online).isSelected());

        assertEquals("Offline(2) Sleep(1) Alarm(2) Followed(2) Other(1)", popupRows(picker));
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 2 is the third popup row, "Alarm(2)". It becomes both the label and the filter
        // of the others tab.
        rows.performItemClick(null, 2, 2);
        waitForText(picker, R.id.tv_item_counts, "Alarm(2)");
        assertEquals("Alarm", text(picker, R.id.rb_type_others));
        assertTrue(picker.findViewById(R.id.rl_type_others).isSelected());

        // Tapping the user name starts AgentListActivity. The test builds it from that intent and
        // waits for its three agents.
        picker.findViewById(R.id.ll_user_name).performClick();
        Intent agentsIntent = started();
        AgentListActivity agents = Robolectric.buildActivity(AgentListActivity.class, agentsIntent).setup().get();
        ListView agentRows = agents.findViewById(R.id.lv_agent_list);
        Platform.waitFor(() -> agentRows.getAdapter().getCount() == 3);
        // Position 1 is the second agent. Its result is passed back to the picker, which reloads
        // for that agent and shows its two devices.
        agentRows.performItemClick(null, 1, 1);
        assertEquals("Sub Agent B", shadowOf(agents).getResultIntent().getStringExtra("AgentName"));
        shadowOf(picker).receiveResult(agentsIntent, shadowOf(agents).getResultCode(), shadowOf(agents).getResultIntent());
        waitForText(picker, R.id.tv_item_counts, "All(2)");
        assertEquals("Sub Agent B", text(picker, R.id.tv_userName));
        waitForText(picker, R.id.rb_type_all_sum, "2");
    }

    /** Signs agent01 in with that many more cars under the agency. */
    private static PlatformServer signInWithExtraCars(int count) throws Exception {
        // Each extra device gets an II counting up from 868120300000100 and a name "Extra 0",
        // "Extra 1" and so on. Every entry ends in a comma, so the text fits right after the
        // opening bracket, ahead of the seed's own devices.
        StringBuilder more = new StringBuilder("\"devices\": [");
        for (int i = 0; i < count; i++) {
            more.append("{\"II\": ").append(868120300000100L + i).append(", \"TN\": \"Extra ").append(i)
                    .append("\", \"Icon\": \"car\", \"TTID\": 1, \"UserId\": 1, \"AgentId\": 1},");
        }
        return signIn(Platform.defaultSeed().replace("\"devices\": [", more), "agent01");
    }

    @Test
    public void loadMoreAddsPagesUntilTheTotalAndPullToRefreshStartsAgain() throws Exception {
        // 12 seeded plus 10 extra gives 22 devices, and the first page shows 15 of them.
        server = signInWithExtraCars(10);
        DeviceListActivity picker = openPicker();
        RefreshLayout refresh = picker.findViewById(R.id.srf_refresh);
        assertEquals("All(22)", text(picker, R.id.tv_item_counts));
        assertEquals(15, list(picker, R.id.rv_data_list).getAdapter().getItemCount());
        // load() fetches page 2, which adds the last 7 rows: 15 + 7 = 22. The server log then
        // holds a GetTerList request with PageIndex 2.
        refresh.load();
        Platform.waitFor(() -> list(picker, R.id.rv_data_list).getAdapter().getItemCount() == 22);
        assertTrue(server.calls().stream().anyMatch(c -> c.path.endsWith("GetTerList") && "2".equals(c.param("PageIndex"))));
        // All 22 rows are shown, so the total is reached and a further load returns without
        // leaving the layout loading.
        refresh.load();
        assertFalse(refresh.isLoading());

        // One device is removed on the server and the refresh listener is called the way a pull
        // gesture would call it. The listener is read from RefreshLayout's private mListener
        // field. The list restarts from page 1, with a total of 21 and 15 rows.
        server.store().getAsJsonArray("devices").remove(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitForText(picker, R.id.tv_item_counts, "All(21)");
        assertEquals(15, list(picker, R.id.rv_data_list).getAdapter().getItemCount());
    }

    @Test
    public void loadingMoreGoesOnAfterTheKeptPagesAndAFailedPageKeepsTheRows() throws Exception {
        // 12 plus 25 gives 37 devices, and a single load brings the list to two pages, 30 rows.
        server = signInWithExtraCars(25);
        DeviceListActivity picker = openPicker();
        ((RefreshLayout) picker.findViewById(R.id.srf_refresh)).load();
        Platform.waitFor(() -> list(picker, R.id.rv_data_list).getAdapter().getItemCount() == 30);
        // The return button leaves without a pick. The 30 rows stay in ComponentDevice for the
        // next opening.
        picker.findViewById(R.id.rl_return).performClick();

        DeviceListActivity again = openPicker(); // the 30 rows kept
        RefreshLayout refresh = again.findViewById(R.id.srf_refresh);
        String path = "TerService/v1.0/Ter/GetTerList";
        // The current GetTerList handler is read from the server's private routes map, which is
        // keyed by lower-cased path, so it can be put back after the failing route.
        PlatformServer.Handler pages = ReflectionHelpers.<Map<String, PlatformServer.Handler>>getField(server, "routes").get(path.toLowerCase());
        // Every list request now fails with "busy". The load must end and the 30 rows must stay.
        server.route(path, c -> PlatformServer.fail("busy"));
        refresh.load();
        Platform.waitFor(() -> !refresh.isLoading());
        assertEquals(30, list(again, R.id.rv_data_list).getAdapter().getItemCount());
        server.route(path, pages);
        // With the real route back, the load asks for the page after the kept ones and adds the
        // last 7 rows: 30 + 7 = 37.
        refresh.load();
        Platform.waitFor(() -> !refresh.isLoading());
        assertEquals(37, list(again, R.id.rv_data_list).getAdapter().getItemCount());
    }

    @Test
    public void pickingAnswersWithADeviceThatHasAPositionAndTheListIsKeptForTheNextOpening() throws Exception {
        server = signIn(Platform.defaultSeed(), "user01");
        DeviceListActivity picker = openPicker();
        assertEquals("All(3)", text(picker, R.id.tv_item_counts));
        assertEquals("Default group", text(picker, R.id.tv_userName));
        // For this account the popup has four rows and no Followed entry.
        assertEquals("Offline(0) Sleep(0) Alarm(0) Other(1)", popupRows(picker));
        ((PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).dismiss();

        // Bus 13 has no position, so picking it only shows a toast and the picker stays open.
        clickRow(picker, R.id.rv_data_list, "Bus 13");
        Platform.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This device has no position yet", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Taxi 11 has a position, so the picker finishes and answers with that device under
        // map_key_selected_device.
        clickRow(picker, R.id.rv_data_list, "Taxi 11");
        Platform.waitFor(() -> picked.get() != null);
        assertTrue(picker.isFinishing());
        assertEquals(868120300000011L, picked.get().<Device>getDataItem("map_key_selected_device").II);

        // Counts the list requests made so far. Reopening must show the 3 kept rows without adding
        // another request.
        long lists = server.calls().stream().filter(c -> c.path.endsWith("GetTerList")).count();
        picked.set(null);
        DeviceListActivity again = openPicker();
        assertEquals(3, list(again, R.id.rv_data_list).getAdapter().getItemCount());
        assertEquals(lists, server.calls().stream().filter(c -> c.path.endsWith("GetTerList")).count());
        // Leaving without a pick answers the caller with a result that is not a success.
        again.findViewById(R.id.rl_return).performClick();
        Platform.waitFor(() -> picked.get() != null);
        assertFalse(picked.get().isSuccess());
    }

    @Test
    public void searchFindsDevicesByNameAndThePickAnswersTheCaller() throws Exception {
        server = signIn(Platform.defaultSeed(), "user01");
        DeviceListActivity picker = openPicker();
        picker.findViewById(R.id.iv_head_right).performClick();
        Intent searchIntent = started();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_name)).setText("truck");
        search.findViewById(R.id.tv_search).performClick();
        Platform.waitFor(() -> list(search, R.id.rv_search_list).getAdapter().getItemCount() == 1);
        clickRow(search, R.id.rv_search_list, "Truck 12");
        // Passing the search screen's result back makes the picker finish and answer the caller
        // with the searched device.
        shadowOf(picker).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Platform.waitFor(() -> picked.get() != null);
        assertTrue(picker.isFinishing());
        assertEquals("Truck 12", picked.get().<Device>getDataItem("map_key_selected_device").TN);
    }
}
