/*
 * Checks that ShowLineChartCustom.drawLineChart builds the expected data sets and axis labels from
 * two sign rows. It also checks what CustomMarkerView shows for a touched point, both on that
 * chart and on a run-statistics chart. The default time zone is pinned to UTC for time labels and
 * restored in finally.
 */
package com.zalvotec.indiamarket.ytmb.utils.linechart;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowLineChartCustomTest {

    /**
     * Builds a sign row from its date string, blood pressure as "systolic/diastolic" and four
     * readings.
     */
    private static StatisticSignModel row(String dt, String bp, int hr, int bo, double bt, int rr) {
        StatisticSignModel m = new StatisticSignModel();
        m.DT = dt;
        m.BP = bp;
        m.HR = hr;
        m.BO = bo;
        m.BT = bt;
        m.RR = rr;
        return m;
    }

    private static String text(View marker, int id) {
        return ((TextView) marker.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsPlotTheRowsAndTheMarkersShowTheTouchedValues() {
        TimeZone zone = TimeZone.getDefault();
        // Time labels are formatted in the default zone, so pinning UTC keeps "09:30" the same on
        // any machine; finally restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LineChart chart = new LineChart(activity);
            // The chart needs a size before touches can be mapped to entries.
            chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 600, 400);
            ShowLineChartCustom.drawLineChart(chart, Arrays.asList(row("2026-12-17T08:00:00", "120/80", 72, 98, 36.5, 18),
                    row("2026-12-17T09:30:00", "135/88", 80, 97, 37.6, 20)), activity);
            List<ILineDataSet> sets = chart.getData().getDataSets();
            assertEquals(6, sets.size());
            // First row: 72 + 50 = 122, and 120 - 30 = 90.
            assertEquals(122f, sets.get(0).getValues().get(0).getY(), 0.01f); // heart rate + 50
            assertEquals(90f, sets.get(1).getValues().get(0).getY(), 0.01f); // systolic - 30
            // x value 1 is the second row, labelled with its hour and minute.
            assertEquals("09:30", chart.getXAxis().getValueFormatter().getFormattedValue(1f, chart.getXAxis()));

            long now = SystemClock.uptimeMillis();
            // A touch at x 590 of a 600-wide chart is nearest the last entry, so the marker shows
            // the second row, with "135/88" split into two mmhg fields.
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 590, 100, 0));
            View marker = chart.getMarker();
            assertEquals("09:30", text(marker, R.id.tv_marker_date));
            assertEquals("80bpm", text(marker, R.id.tvContent));
            assertEquals("135mmhg", text(marker, R.id.tvContent1));
            assertEquals("88mmhg", text(marker, R.id.tvContent2));
            assertEquals("97%", text(marker, R.id.tvContent3));
            assertEquals("37.6℃", text(marker, R.id.tvContent4));
            assertEquals("20cpm", text(marker, R.id.tvContent5));

            // the run-statistics marker: one row per data set with its unit
            ArrayList<ILineDataSet> runSets = new ArrayList<>();
            runSets.add(new LineDataSet(Arrays.asList(new Entry(0, 1f), new Entry(1, 12.34f)), "mileage"));
            runSets.add(new LineDataSet(Arrays.asList(new Entry(0, 30f), new Entry(1, 45.5f)), "speed"));
            // The run marker takes its rows from the given data sets, an int array and one label
            // per x index.
            CustomMarkerView run = new CustomMarkerView(activity, runSets, new int[]{1, 2},
                    new ArrayList<>(Arrays.asList("1h", "2h")));
            // Entry x 1 selects label "2h" and each set's value at x 1: 12.34 shows with one
            // decimal as "12.3km", and 45.5 shows as "45.5km/h".
            run.refreshContent(new Entry(1, 12.34f), null);
            assertEquals("2h", text(run, R.id.tv_marker_date));
            assertEquals("12.3km", text(run, R.id.tvContent));
            assertEquals("45.5km/h", text(run, R.id.tvContent1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
