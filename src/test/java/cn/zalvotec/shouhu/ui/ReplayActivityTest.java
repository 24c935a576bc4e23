package cn.zalvotec.shouhu.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.shouhu.R;

import com.zalvotec.indiamarket.ytmb.Platform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {
    private static final long IMEI = 868120300000107L;

    /** The calendar cell of day {@code day} of the month shown (Sunday-first grid). */
    private static View cell(ReplayActivity activity, Calendar month, int day) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        RecyclerView grid = activity.findViewById(R.id.rv_calendar);
        return grid.getLayoutManager().findViewByPosition(first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1);
    }

    @Test
    public void theCalendarMarksTheDaysWithARouteAndTheFilterNeedsAType() throws Exception {
        Calendar today = Calendar.getInstance(), earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        PlatformServer server = Platform.start(ShouHuMainActivityTest.seed(IMEI, "", "").replace("\"places\"", "\"tracks\":["
                + "{\"II\":" + IMEI + ",\"LT\":\"" + day.format(today.getTime()) + " 01:00:00\",\"LA\":28.61,\"LO\":77.2},"
                + "{\"II\":" + IMEI + ",\"LT\":\"" + day.format(earlier.getTime()) + " 01:00:00\",\"LA\":28.61,\"LO\":77.2}],\"places\""));
        Device device = new Device(IMEI);
        device.TN = "Kid";
        // the main screen's replay menu, "custom": pick a day
        ActivityController<ReplayActivity> screen = Robolectric.buildActivity(ReplayActivity.class,
                new Intent().putExtra("map_key_selected_device", device).putExtra("replay_time", 0)).setup();
        try {
            ReplayActivity activity = screen.get();
            View calendar = activity.findViewById(R.id.include_calendar_contral);
            assertEquals(View.VISIBLE, calendar.getVisibility());
            Platform.waitFor(() -> cell(activity, today, today.get(Calendar.DAY_OF_MONTH))
                    .findViewById(R.id.v_calendar_route).getVisibility() == View.VISIBLE);
            assertEquals(true, cell(activity, today, today.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.tv_calendar_day).isSelected());
            ImageView right = activity.findViewById(R.id.shouhu_iv_arrow_right);
            assertEquals(R.mipmap.icon_arrow_right_disable, shadowOf(right.getDrawable()).getCreatedFromResId());
            activity.findViewById(R.id.shouhu_iv_arrow_left).performClick();
            assertEquals(new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(earlier.getTime()),
                    ShouHuMainActivityTest.text(activity, R.id.tv_year_and_month));
            Platform.waitFor(() -> cell(activity, earlier, earlier.get(Calendar.DAY_OF_MONTH))
                    .findViewById(R.id.v_calendar_route).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.ll_click_area).performClick();
            assertEquals(View.GONE, calendar.getVisibility());
            activity.findViewById(R.id.iv_head_right).performClick();
            assertEquals(View.VISIBLE, calendar.getVisibility());
            assertEquals(String.valueOf(IMEI), server.calls().stream().filter(c -> c.path.endsWith("TrackDateList"))
                    .findFirst().get().param("IMEI"));

            activity.findViewById(R.id.shouhu_tv_filter_type).performClick();
            Dialog filter = ShadowDialog.getLatestDialog();
            ((CheckBox) filter.findViewById(R.id.tv_filter_type_weixing)).setChecked(false);
            ((CheckBox) filter.findViewById(R.id.tv_filter_type_wifi)).setChecked(false);
            filter.findViewById(R.id.tv_confirm).performClick();
            assertEquals("Choose at least one positioning type", ShadowToast.getTextOfLatestToast());
        } finally {
            screen.pause().stop().destroy();
            server.stop();
        }
    }
}
