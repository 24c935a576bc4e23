/*
 * Hosts WorkModeSettingAdapter in a RecyclerView inside a bare activity, gives it two modes, and
 * lays the list out at a fixed size so both rows exist. The test then checks how each row shows
 * its name, description, times and selection, and clicks parts of the rows, recording which
 * listener method fires and with which position.
 */
package cn.zalvotec.shouhu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.data.local.DeviceMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkModeSettingAdapterTest {

    /**
     * Fills only the DeviceMode fields that the adapter's rows show.
     */
    private static DeviceMode mode(String name, String desc, boolean checked, String code, String start, String end) {
        DeviceMode mode = new DeviceMode();
        mode.orderMode = name;
        mode.desc = desc;
        mode.isChecked = checked;
        mode.orderCode = code;
        mode.startTime = start;
        mode.endTime = end;
        return mode;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheModesItIsGivenAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        WorkModeSettingAdapter adapter = new WorkModeSettingAdapter(activity);
        list.setAdapter(adapter);
        final List<String> taps = new ArrayList<>();
        adapter.setOnAdapterItemClickListening(new WorkModeSettingAdapter.OnAdapterItemCheckAndTimeListener() {
            @Override public void onAdapterItemClick(View view, int position) { taps.add("mode " + position); }
            @Override public void onAdapterItemStarttimeClick(View view, int position) { taps.add("start " + position); }
            @Override public void onAdapterItemEndtimeClick(View view, int position) { taps.add("end " + position); }
        });
        // "Normal" has an empty description and no times. "Sleep" is checked, has a start time of
        // ":" and an end time of "07:00".
        adapter.setData(Arrays.asList(mode("Normal", "", false, "1", "", ""),
                mode("Sleep", "Quiet at night", true, "VK1181", ":", "07:00")));
        // A RecyclerView has no child rows until it has been measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View normal = list.getChildAt(0), sleep = list.getChildAt(1);
        assertEquals("Normal", text(normal, R.id.tv_sleep_mode));
        assertEquals(View.GONE, normal.findViewById(R.id.tv_sleep_mode_desc).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.tv_sleep_start_time).getVisibility());
        assertFalse(normal.findViewById(R.id.iv_sleep_selected).isSelected());
        assertEquals("Quiet at night", text(sleep, R.id.tv_sleep_mode_desc));
        assertTrue(sleep.findViewById(R.id.iv_sleep_selected).isSelected());
        // A start time of ":" is expected to show as empty text.
        assertEquals("", text(sleep, R.id.tv_sleep_start_time));
        assertEquals("07:00", text(sleep, R.id.tv_sleep_end_time));

        // Clicking the whole row and clicking the selection icon both report onAdapterItemClick.
        // The start and end labels report their own callbacks, each with the row's position, 1
        // here.
        normal.performClick();
        sleep.findViewById(R.id.iv_sleep_selected).performClick();
        sleep.findViewById(R.id.tv_sleep_start_time_desc).performClick();
        sleep.findViewById(R.id.tv_sleep_end_time_desc).performClick();
        assertEquals(Arrays.asList("mode 0", "mode 1", "start 1", "end 1"), taps);
    }
}
