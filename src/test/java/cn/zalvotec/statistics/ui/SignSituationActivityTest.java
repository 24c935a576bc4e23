/*
 * Robolectric test of the vital-sign status screen, opened from the home grid of an agent whose
 * IndexType is 1, against a stub server with four watches and three samples for one of them. It
 * follows one path: a status cell opens the screen on its tab, the rows show the newest sample
 * with alarm colouring and a chart of today's samples, the "All" tab lists the agent's watches and
 * filters by name, and tapping a watch closes the screen and selects it on the main screen's
 * Location tab. rows and touch are shared with RunSituationFragmentTest.
 */
package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.statistics.R;

import com.github.mikephil.charting.charts.LineChart;
import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.indiamarket.ytmb.SignedIn;
import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SignSituationActivityTest {

    /**
     * Started by the test and stopped in stop.
     */
    private PlatformServer server;

    @After
    public void stop() {
        // Sign-out comes before the server stops.
        SignedIn.close();
        server.stop();
    }

    /** The rows' texts of the given views, each row scrolled into view. */
    static String rows(RecyclerView list, int... ids) throws Exception {
        // Returns one segment per row, fields joined by commas and each row ended by ";", for
        // example "Watch A,Status:Wear;" for name and state ids.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            // Rows off screen have no holder, so each one is scrolled to and waited for before its
            // views are read.
            list.scrollToPosition(i);
            Platform.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            for (int id : ids) {
                // A row ends when the id equals the last id given, so callers pass distinct ids.
                sb.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? ";" : ",");
            }
        }
        return sb.toString();
    }

    /** Touches the chart at x and returns the marker's first value. */
    static String touch(LineChart chart, float x) {
        // A single down event at (x, 10), with the event and down times both set to now.
        long now = SystemClock.uptimeMillis();
        // The marker's text is read straight after the event, with no waiting, so the chart must
        // update the marker while it handles the touch.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        return ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString();
    }

    private static RecyclerView list(ViewPager pager, int position) {
        // The page's fragment must already have a view; callers select or wait for the page first.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.rv_list);
    }

    @Test
    public void aStatusListsItsWatchesAndTheTappedOneGoesToTheLocationTab() throws Exception {
        // Sample times are written for today in yyyy-MM-dd form, with English digits whatever the
        // default locale.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // Watch D belongs to agent 3, so agent02 sees three watches, hence "All(3)". Watch A has
        // two samples today and one on an older day that the chart leaves out, and Watch B alone
        // has a position.
        server = Platform.start("{\"users\": [{\"UserId\": 5, \"UserAccount\": \"agent02\","
                + " \"Password\": \"e14fcd72fc01736928c70c08a0328de5\", \"AgentId\": 2, \"AccountType\": 1, \"IndexType\": 1}],"
                + " \"devices\": [{\"II\": 21, \"TN\": \"Watch A\", \"IC\": 17, \"AgentId\": 2, \"SignStatus\": 4, \"WS\": 1, \"PR\": 76},"
                + " {\"II\": 22, \"TN\": \"Watch B\", \"Icon\": \"people\", \"IC\": 17, \"AgentId\": 2, \"SignStatus\": 40, \"RS\": 3, \"LA\": 28.6, \"LO\": 77.2},"
                + " {\"II\": 23, \"TN\": \"Watch C\", \"IC\": 17, \"AgentId\": 2, \"SignStatus\": 0, \"WS\": 2},"
                + " {\"II\": 24, \"TN\": \"Watch D\", \"IC\": 17, \"AgentId\": 3, \"SignStatus\": 4}],"
                + " \"vitalSigns\": [{\"II\": 21, \"DT\": \"" + day + "T09:00:00\", \"BP\": \"150/95\", \"HR\": 80, \"BO\": 97, \"BT\": 37.6, \"RR\": 20},"
                + " {\"II\": 21, \"DT\": \"" + day + "T08:00:00\", \"BP\": \"120/80\", \"HR\": 72, \"BO\": 98, \"BT\": 36.5, \"RR\": 18},"
                + " {\"II\": 21, \"DT\": \"2020-01-01T08:00:00\", \"BP\": \"120/80\", \"HR\": 60}]}");
        MainActivity main = SignedIn.main("agent02");
        RecyclerView grid = main.findViewById(com.zalvotec.indiamarket.ytmb.R.id.rv_sign_list);
        // The grid fills asynchronously; the wait also makes sure cell 7 is laid out before it is
        // tapped.
        Platform.waitFor(() -> grid.getAdapter().getItemCount() == 9 && grid.findViewHolderForAdapterPosition(7) != null);
        grid.findViewHolderForAdapterPosition(7).itemView.performClick(); // High temperature
        // The screen is started through the application, so the intent is read from the
        // application's shadow.
        Platform.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SignSituationActivity activity = Robolectric.buildActivity(SignSituationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_pages);
        TabLayout tabs = activity.findViewById(R.id.tl_tabs);
        // The screen opens on tab 7 with that status in its title; the tab titles carry counts, 1
        // for this status and 3 for all.
        assertEquals("High temperature,7,High temperature(1),All(3)", ((TextView) activity.findViewById(R.id.tv_title)).getText() + ","
                + pager.getCurrentItem() + "," + tabs.getTabAt(7).getText() + "," + tabs.getTabAt(0).getText());

        RecyclerView list = list(pager, 7);
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row shows the newest sample of the day (09:00): 37.6, 80, 150/95, 97, 20; a field
        // with no value shows "--".
        assertEquals("Watch A,IMEI:21,Status:Wear,Battery:76%,37.6,80,150/95,97,20,--;", rows(list, R.id.tv_device_name, R.id.tv_device_imei,
                R.id.tv_device_state, R.id.tv_device_battery, R.id.tv_bt, R.id.tv_hr, R.id.tv_bp, R.id.tv_bo, R.id.tv_rr, R.id.tv_co));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The 37.6 temperature is drawn in the alarm colour.
        assertEquals(activity.getResources().getColor(R.color.text_sign_alarm), ((TextView) row.findViewById(R.id.tv_bt)).getCurrentTextColor());
        // the chart holds today's two samples in time order; the marker shows the touched one unshifted
        LineChart chart = row.findViewById(R.id.lc_sign_situation);
        // The chart holds the two samples from today; the older day's sample is left out.
        assertEquals(2, chart.getData().getDataSets().get(0).getValues().size());
        // Touching at x = 0 selects the earliest sample, 08:00, whose first value is the heart
        // rate 72.
        assertTrue(touch(chart, 0).startsWith("72"));

        // all watches, then searched by name
        pager.setCurrentItem(0, false);
        // Selecting the tab first gives the "All" fragment its view.
        RecyclerView all = list(pager, 0);
        Platform.waitFor(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("Watch A,Status:Wear;Watch B,Status:Offline;Watch C,Status:Charging;", rows(all, R.id.tv_device_name, R.id.tv_device_state));
        ((EditText) activity.findViewById(R.id.et_search)).setText("watch b");
        activity.findViewById(R.id.tv_search).performClick();
        Platform.waitFor(() -> all.getAdapter().getItemCount() == 1);
        // Watch B's time field shows "--".
        assertEquals("Watch B,--;", rows(all, R.id.tv_device_name, R.id.tv_device_time));

        // Watch B has a position, so it is among the Location tab's cards: it is selected there
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a watch closes the status screen.
        Platform.waitFor(activity::isFinishing);
        ViewPager tabsOfMain = main.findViewById(com.zalvotec.indiamarket.ytmb.R.id.vp_content);
        // The main screen switches its pager to item 1.
        Platform.waitFor(() -> tabsOfMain.getCurrentItem() == 1);
        // Runs main-thread work posted up to 300 ms ahead, which the selection on the Location tab
        // waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The selection is stored in shared preferences under last_selected_IMEI.
        Platform.waitFor(() -> SPUtil.getLong("last_selected_IMEI", 0) == 22);
    }
}
