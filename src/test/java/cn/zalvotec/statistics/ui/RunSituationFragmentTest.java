/*
 * Robolectric tests that drive the run-statistics screen against a stub platform server seeded
 * with one user, six cars and hourly statistic rows dated relative to today. seed builds the
 * store, home signs in and waits for the home function list, open taps a function and builds the
 * screen it starts, and page selects a pager page and returns its list. lastCall and weekCalls
 * read the server's recorded requests to check which date, page and query tag the lists asked for.
 * Each test must assign server before anything else, because stop closes the signed-in session and
 * then stops that server.
 */
package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;

import com.github.mikephil.charting.charts.LineChart;
import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.indiamarket.ytmb.SignedIn;
import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RunSituationFragmentTest {
    /**
     * Read once at class load; every seeded day and expected label is derived from it, so rows
     * land on the day the app treats as today.
     */
    static final LocalDate TODAY = LocalDate.now();
    /**
     * getValue is 1 for Monday through 7 for Sunday, so the remainder is the number of days since
     * the last Sunday, 0 on a Sunday; on a Wednesday (3) this steps back three days to the start
     * of the week the week page shows.
     */
    static final LocalDate SUNDAY = TODAY.minusDays(TODAY.getDayOfWeek().getValue() % 7);
    /** A day of the current month before today (yesterday on the 1st). */
    static final LocalDate PICK = TODAY.getDayOfMonth() > 1 ? TODAY.withDayOfMonth(1) : TODAY.minusDays(1);

    /**
     * Set by each test from seed and stopped in stop.
     */
    private PlatformServer server;

    @After
    public void stop() {
        // The session is closed before the server it talks to goes away.
        SignedIn.close();
        server.stop();
    }

    static String row(String ii, LocalDate day, int h, double tm, int td, int tt) {
        // ii is spliced in unquoted, so it must be a numeric literal; day prints as ISO
        // yyyy-MM-dd. TD is the running time in seconds and TT the trip count, as the day page's
        // expected texts show; SD, SP, PR and TC are fixed for every row.
        return "{\"II\": " + ii + ", \"Day\": \"" + day + "\", \"H\": " + h + ", \"TM\": " + tm + ", \"TD\": " + td
                + ", \"SD\": 600, \"TT\": " + tt + ", \"SP\": 40, \"PR\": 80, \"TC\": 10}";
    }

    /** agent01 with six cars, today's runs of 11, 12 and 13, and other days' runs. */
    static PlatformServer seed(String extraRows) {
        StringBuilder devices = new StringBuilder();
        // Devices get ids 11 to 16 in this order, so "Taxi 11" is id 11 and "Car 16" is id 16.
        String[] names = {"Taxi 11", "Truck 12", "Bus 13", "Car 14", "Car 15", "Car 16"};
        for (int i = 0; i < names.length; i++) {
            // The comma goes before every entry but the first, keeping the JSON array valid.
            devices.append(i == 0 ? "" : ",").append("{\"II\": ").append(11 + i).append(", \"TN\": \"").append(names[i])
                    .append("\", \"Icon\": \"car\", \"AgentId\": 1}");
        }
        // Only car 11 has a position, and the user is granted functions 3 and 4. extraRows is
        // appended straight after the last row, so a non-empty value must start with a comma.
        return Platform.start("{\"users\": [{\"UserId\": 1, \"UserAccount\": \"agent01\","
                + " \"Password\": \"e14fcd72fc01736928c70c08a0328de5\", \"AgentId\": 1, \"AccountType\": 1, \"IndexType\": 0}],"
                + " \"devices\": [" + devices + "], \"positions\": [{\"II\": 11, \"RS\": 1}],"
                + " \"appFuns\": [{\"Id\": 3, \"FC\": \"YXQK\", \"FN\": \"Runs\"}, {\"Id\": 4, \"FC\": \"LCTJ\", \"FN\": \"Mileage\"}],"
                + " \"userAppFuns\": {\"1\": [3, 4]}, \"statistics\": [" + row("11", TODAY, 8, 12.4, 1800, 1) + ","
                + row("11", TODAY, 9, 18.6, 2700, 1) + "," + row("12", TODAY, 7, 22.8, 2400, 1) + ","
                + row("13", TODAY, 10, 3.5, 600, 5) + "," + row("12", PICK, 9, 40.2, 3600, 1) + extraRows + "]}");
    }

    static MainActivity home() throws Exception {
        // Signs in as the seeded agent and returns the home screen.
        final MainActivity main = SignedIn.main("agent01");
        // Tapping a function before the list is filled would find no view holder, so callers wait
        // for the count the list reaches with this seed.
        Platform.waitFor(() -> ((RecyclerView) main.findViewById(com.zalvotec.indiamarket.ytmb.R.id.rv_fun_list)).getAdapter().getItemCount() == 3);
        return main;
    }

    /** Opens the home page's function at position and builds the screen it starts. */
    static <T extends android.app.Activity> T open(MainActivity main, int position, Class<T> screen) {
        RecyclerView funs = main.findViewById(com.zalvotec.indiamarket.ytmb.R.id.rv_fun_list);
        // Robolectric records the started intent instead of launching the screen, so it is read
        // back and built by hand.
        funs.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the create, start and resume steps so the screen's views and first requests
        // exist.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static RecyclerView page(RunSituationActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.vp_pages);
        // No smooth scroll, so the page is current at once; tests use 0 for day, 1 for week and 2
        // for month.
        pager.setCurrentItem(position, false);
        // The fragment comes from the adapter and must already have its view, which the caller's
        // earlier setup provides.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.rv_run_situation);
    }

    /** Date, PageIndex and QueryTag of the last list request. */
    private String lastCall() {
        // Scans from the newest call back; the loop has no lower bound, so with no matching call
        // get(-1) throws instead of returning.
        List<PlatformServer.Call> calls = server.calls();
        for (int i = calls.size() - 1; ; i--) {
            PlatformServer.Call c = calls.get(i);
            if (c.path.endsWith("TravelStatisByDwm")) return c.param("Date") + "," + c.param("PageIndex") + "," + c.param("QueryTag");
        }
    }

    // only the week list's requests: the rows' chart points and the month page may still be on their way
    private long weekCalls() {
        // QueryTag 3 is the week list's tag here, as lastCall's expected values show.
        return server.calls().stream().filter(c -> c.path.endsWith("TravelStatisByDwm") && "3".equals(c.param("QueryTag"))).count();
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the row is not laid out, which lets waitFor conditions poll before the row
        // appears.
        return holder == null ? null : text(holder.itemView, id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the calendar with dateView and taps PICK. */
    static void pick(View dateView) throws Exception {
        // The calendar panel lives in the same window as the date label, so its views are found
        // from the root.
        View root = dateView.getRootView();
        dateView.performClick();
        // Clicking the date label must show the calendar before any cell can be tapped.
        assertEquals(View.VISIBLE, root.findViewById(R.id.include_calendar_contral).getVisibility());
        // PICK is only in the previous month when today is the 1st; the left arrow steps the
        // calendar back one month.
        if (PICK.getMonthValue() != TODAY.getMonthValue()) root.findViewById(R.id.iv_arrow_left).performClick();
        RecyclerView calendar = root.findViewById(R.id.rv_calendar);
        // The grid is taken to start on Sunday with blank cells before day 1: the month's first
        // weekday modulo 7 gives that offset, plus the day minus 1. A month starting on Wednesday
        // (3) puts its 1st at cell 3 and its 10th at cell 12.
        int cell = PICK.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + PICK.getDayOfMonth() - 1;
        // Cells are laid out after the month loads, so the holder may not exist straight after the
        // click.
        Platform.waitFor(() -> calendar.findViewHolderForAdapterPosition(cell) != null);
        calendar.findViewHolderForAdapterPosition(cell).itemView.performClick();
    }

    static String day(LocalDate date) {
        // BASIC_ISO_DATE gives eight digits, year, month and day with no separators, the form the
        // list requests send as Date.
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void dayRunsSortPickADayDrawChartsSearchAndOpenADevice() throws Exception {
        // No extra rows: only today's rows and the one on PICK.
        server = seed("");
        RunSituationActivity activity = open(home(), 0, RunSituationActivity.class);
        final RecyclerView list = page(activity, 0);
        // The first page holds five of the six cars; the sixth arrives with the next page.
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Taxi 11 sums two rows: 1800 + 2700 s = 4500 s = 01:15, 12.4 + 18.6 = 31.0 km, 31.0 /
        // 1.25 h = 24.8 km/h, 2 trips. Truck 12: 2400 s = 00:40 and 22.8 / (40/60) = 34.2. Bus 13:
        // 600 s = 00:10 and 3.5 / (1/6) = 21.0. Cars without rows show zeros.
        assertEquals("Taxi 11,01:15,31.0,24.8,2;Truck 12,00:40,22.8,34.2,1;Bus 13,00:10,3.5,21.0,5;Car 14,00:00,0.0,0.0,0;Car 15,00:00,0.0,0.0,0;",
                SignSituationActivityTest.rows(list, R.id.tv_device_name, R.id.tv_running, R.id.tv_distance, R.id.tv_avg_speed, R.id.tv_total_trips));
        // the first row's chart: 96 quarter hours; the marker shows a quarter of hour 8's mileage
        list.scrollToPosition(0);
        Platform.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        final LineChart chart = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lc_run_situation);
        // Point 32 is the quarter hour starting at 08:00 (8 × 4), where car 11's first row falls;
        // the chart loads asynchronously, so the test waits for a positive value there.
        Platform.waitFor(() -> chart.getData() != null && chart.getData().getDataSets().get(0).getValues().get(32).getY() > 0);
        assertEquals(96, chart.getData().getDataSets().get(0).getValues().size());
        // 96 points span 95 intervals, so x at 32.5 / 95 of the width lies between points 32 and
        // 33; 12.4 km spread over four quarter hours gives the 3.1 km shown.
        assertEquals("3.1km", SignSituationActivityTest.touch(chart, chart.getWidth() * 32.5f / 95));

        // by trips, then the next page; a row whose chart request fails shows no other device's chart
        server.route("StatisService/v1.0/Statis/StatisGraphList", c -> PlatformServer.fail("no points"));
        // Only calls made after this count are searched below.
        int asked = server.calls().size();
        activity.findViewById(R.id.tv_type_select).performClick();
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 2 of the sort popup is "By trips", as the label checked below confirms.
        sorts.performItemClick(null, 2, 2);
        // Bus 13 has the most trips (5) and moves to the top; the wait also requires its own
        // failed chart request, so the null data below is that request's result.
        Platform.waitFor(() -> "Bus 13".equals(text(list, 0, R.id.tv_device_name)) && server.calls().subList(asked, server.calls().size())
                .stream().anyMatch(c -> c.path.endsWith("StatisGraphList") && "13".equals(c.param("IMEI"))));
        LineChart busChart = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lc_run_situation);
        // The holder reused for Bus 13 must not keep Taxi 11's chart data.
        assertEquals(null, busChart.getData());
        assertEquals("By trips", text(list.getRootView(), R.id.tv_type_select));
        ((RefreshLayout) activity.findViewById(R.id.rl_run_situation_refresh)).load();
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 6);

        // an earlier day from the calendar
        pick(activity.findViewById(R.id.tv_current_date));
        // On PICK only Truck 12 has a row, 40.2 km, so it leads the list.
        Platform.waitFor(() -> "Truck 12,40.2".equals(text(list, 0, R.id.tv_device_name) + "," + text(list, 0, R.id.tv_distance)));
        // The label uses dots, unlike the request's Date parameter.
        assertEquals(PICK.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(list.getRootView(), R.id.tv_current_date));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A row tap opens the hourly mileage screen for that car.
        Intent hourly = shadowOf(activity).getNextStartedActivity();
        assertEquals(MileageHistogramStatisticsActivity.class.getName(), hourly.getComponent().getClassName());
        // The car id travels as a long extra named IMEI.
        assertEquals(12L, hourly.getLongExtra("IMEI", 0));

        activity.findViewById(R.id.iv_head_right).performClick();
        // The search screen is built from the intent that the header's right icon starts.
        RunSituationSearchActivity search = Robolectric.buildActivity(RunSituationSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().recreate().get(); // turned first: one list
        ((EditText) search.findViewById(R.id.et_search)).setText("bus");
        search.findViewById(R.id.tv_search).performClick();
        final RecyclerView found = search.findViewById(R.id.rv_run_situation);
        Platform.waitFor(() -> found.getAdapter().getItemCount() == 1);
        // Only Bus 13 matches, with its five trips from today.
        assertEquals("Bus 13,5;", SignSituationActivityTest.rows(found, R.id.tv_device_name, R.id.tv_total_trips));
    }

    @Test
    public void weekAndMonthStepsStayInRangeAndRestartPaging() throws Exception {
        // Adds Taxi 11 at 50 km on the Sunday one week back and Bus 13 at 70 km one month back,
        // each outside the current week and month.
        server = seed("," + row("11", SUNDAY.minusDays(7), 9, 50, 3600, 2) + "," + row("13", TODAY.minusMonths(1), 9, 70, 3600, 2));
        RunSituationActivity activity = open(home(), 0, RunSituationActivity.class);
        // Page 1 is the week list.
        final RecyclerView week = page(activity, 1);
        Platform.waitFor(() -> week.getAdapter().getItemCount() == 5);
        // The date controls sit two levels above the list, in the page's own layout rather than
        // the activity's.
        View root = (View) week.getParent().getParent();
        // The label starts with the week's Sunday; only its first ten characters are compared.
        assertEquals(SUNDAY.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(root, R.id.tv_current_date).substring(0, 10));
        // past this week: nothing changes, and later pages still ask for this week
        long asked = weekCalls();
        // The current week is the latest, so "next" must not send a request.
        root.findViewById(R.id.iv_date_next).performClick();
        assertEquals(asked, weekCalls());
        ((RefreshLayout) root.findViewById(R.id.rl_run_situation_refresh)).load();
        // Loading more still pages the current week: six cars on two pages.
        Platform.waitFor(() -> week.getAdapter().getItemCount() == 6);
        // Expected: Date of this week's Sunday, PageIndex 2, QueryTag 3.
        assertEquals(day(SUNDAY) + ",2,3", lastCall());
        // last week starts again at page 1
        root.findViewById(R.id.iv_date_last).performClick();
        // The previous week holds only Taxi 11's 50 km row, so it leads once that week loads.
        Platform.waitFor(() -> "Taxi 11,50.0".equals(text(week, 0, R.id.tv_device_name) + "," + text(week, 0, R.id.tv_distance)));
        // A date change resets the list to one page of five instead of keeping six.
        assertEquals(5, week.getAdapter().getItemCount());
        // The request for the previous week starts again at PageIndex 1.
        assertEquals(day(SUNDAY.minusDays(7)) + ",1,3", lastCall());

        final RecyclerView month = page(activity, 2);
        // Page 2 is the month list, with its own date controls.
        Platform.waitFor(() -> month.getAdapter().getItemCount() == 5);
        ((View) month.getParent().getParent()).findViewById(R.id.iv_date_last).performClick();
        // Last month holds only Bus 13's 70 km row.
        Platform.waitFor(() -> "Bus 13,70.0".equals(text(month, 0, R.id.tv_device_name) + "," + text(month, 0, R.id.tv_distance)));
        // The month request sends the first day of the month, with QueryTag 4.
        assertEquals(day(TODAY.minusMonths(1).withDayOfMonth(1)) + ",1,4", lastCall());
    }
}
