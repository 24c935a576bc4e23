/*
 * Checks the mileage statistics flow: the total-mileage list reached from the home page, a search
 * narrowing it to one device, that row opening the hourly histogram, and the histogram's bar
 * selection and date picking. Seeding, opening, row reading and date picking come from helpers in
 * RunSituationFragmentTest and SignSituationActivityTest. The server field is assigned inside
 * totals, which every test calls first, and stopped after each test.
 */
package cn.zalvotec.statistics.ui;

import static cn.zalvotec.statistics.ui.RunSituationFragmentTest.PICK;
import static cn.zalvotec.statistics.ui.RunSituationFragmentTest.TODAY;
import static cn.zalvotec.statistics.ui.RunSituationFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.zalvotec.statistics.R;

import com.zalvotec.indiamarket.ytmb.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MileageStatisticsActivityTest {

    private PlatformServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** From the home page's mileage function: the total-mileage list; a search for name opens its one row's hours. */
    private Intent totals(String name, String expected) throws Exception {
        // One extra row, dated a year before TODAY, is appended for device 13 to the helper's
        // default seed.
        server = RunSituationFragmentTest.seed("," + RunSituationFragmentTest.row("13", TODAY.minusYears(1), 9, 70, 3600, 2));
        // Opens the home page and its function at index 1, which must start
        // MileageStatisticsActivity.
        MileageStatisticsActivity activity = RunSituationFragmentTest.open(RunSituationFragmentTest.home(), 1, MileageStatisticsActivity.class);
        final RecyclerView list = activity.findViewById(R.id.rv_list);
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Rows are read as "name,total;" and expected in descending total: 73.50, 63.00, 31.00,
        // then three zeros.
        if (expected != null) assertEquals(expected, SignSituationActivityTest.rows(list, R.id.tv_tername, R.id.tv_total_mileages));
        ((EditText) activity.findViewById(R.id.et_search)).setText(name);
        activity.findViewById(R.id.tv_search).performClick();
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click's intent is returned without being started, so callers can build the next
        // screen from it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void totalMileageListsEveryDeviceSearchesAndOpensItsHours() throws Exception {
        Intent hours = totals("TRUCK", "Bus 13,73.50 km;Truck 12,63.00 km;Taxi 11,31.00 km;Car 14,0.00 km;Car 15,0.00 km;Car 16,0.00 km;");
        assertEquals(MileageHistogramStatisticsActivity.class.getName(), hours.getComponent().getClassName());
        // The imei extra is 12, the number of Truck 12.
        assertEquals(12L, hours.getLongExtra("IMEI", 0));
    }

    @Test
    public void hourlyMileageShowsBarsScaleTheChosenHourAndAnotherDay() throws Exception {
        MileageHistogramStatisticsActivity activity = Robolectric.buildActivity(MileageHistogramStatisticsActivity.class,
                totals("taxi", null)).setup().get();
        final View root = activity.findViewById(android.R.id.content);
        final RecyclerView bars = activity.findViewById(R.id.mRecyclerView);
        // Waits for all 30 bar items to be bound.
        Platform.waitFor(() -> bars.getAdapter().getItemCount() == 30);
        // scrolled to the eighth item, the hour in the middle is chosen
        Platform.waitFor(() -> "8:00-9:00 Mileage:12.4km".equals(text(root, R.id.mTvItemSelected)));
        // The axis labels for the first chosen day read 20km at the top and 10km in the middle.
        assertEquals("20km,10km", text(root, R.id.tvTopMilleage) + "," + text(root, R.id.tvMidMilleage));
        bars.scrollToPosition(12);
        Platform.waitFor(() -> bars.findViewHolderForAdapterPosition(12) != null);
        bars.findViewHolderForAdapterPosition(12).itemView.performClick(); // hour 9
        assertEquals("9:00-10:00 Mileage:18.6km", text(root, R.id.mTvItemSelected));

        // Picks the shared PICK date through the date dialog helper.
        RunSituationFragmentTest.pick(root.findViewById(R.id.tvDateShow));
        // The label shows year, month and day without zero padding, joined by dots.
        assertEquals(PICK.getYear() + "." + PICK.getMonthValue() + "." + PICK.getDayOfMonth(), text(root, R.id.tvDateShow));
        // Waits until the last server call is the by-hour request and the scale has changed to
        // 10km.
        Platform.waitFor(() -> server.calls().get(server.calls().size() - 1).path.endsWith("OneDayMileageByHour")
                && "10km".equals(text(root, R.id.tvTopMilleage)));
        // The request's Date parameter must be PICK in the helper's day format.
        assertEquals(RunSituationFragmentTest.day(PICK), server.calls().get(server.calls().size() - 1).param("Date"));

        // as in April, when the earliest month is January: the left arrow goes no further back
        for (String field : new String[]{"mActiveYear", "celYear", "mActiveMonth", "celMonth"}) {
            // Sets both the active and the selected year to this year and both months to 1.
            ReflectionHelpers.setField(activity, field, field.endsWith("Year") ? TODAY.getYear() : 1);
        }
        root.findViewById(R.id.tvDateShow).performClick();
        root.findViewById(R.id.iv_arrow_left).performClick();
        // The left arrow leaves the picker at month 1 of this year.
        assertEquals(TODAY.getYear() + "-1", text(root, R.id.tv_year_and_month));
    }
}
