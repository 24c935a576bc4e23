/*
 * Robolectric test with two halves. The first reads battery samples and track counts through
 * BatteryViewModel and StatisticsViewModel, both backed by one StatisticsRepository against a stub
 * server that accepts a static token. The second lays out a LoafView at a fixed size, feeds it
 * hand-built single and two-finger touch events, and reads its private scroll and scale fields by
 * reflection to check panning limits before and after zooming.
 */
package cn.zalvotec.statistics.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.BatteryModel;
import cn.zalvotec.statistics.data.remote.model.StatisticsModel;
import cn.zalvotec.statistics.widget.LoafView;

import com.zalvotec.indiamarket.ytmb.Platform;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsViewModelTest {

    /**
     * Seeded days and requested ranges are both built from this date, so they match.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private PlatformServer server;

    @After
    public void stop() {
        // Stops the stub started by the test.
        server.stop();
    }

    private static <T> T await(final LiveData<T> data) throws Exception {
        // A LiveData does nothing until it has an active observer, so an empty observer is added;
        // it is never removed.
        data.observeForever(value -> { });
        // Polls until the first value arrives; later values are read from the same LiveData.
        Platform.waitFor(() -> data.getValue() != null);
        return data.getValue();
    }

    private static float field(LoafView view, String name) throws Exception {
        // Private fields are read by name, so renaming them in LoafView breaks this at run time.
        Field f = LoafView.class.getDeclaredField(name);
        f.setAccessible(true);
        // getFloat throws if the field is not a float.
        return f.getFloat(view);
    }

    private static void touch(View view, int action, float... xs) {
        // One pointer per x, with ids 0, 1, … so a second finger keeps its id across events; every
        // y is 20.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 20;
        }
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, skipping dispatch and any listeners; metaState,
        // buttonState, deviceId, edgeFlags, source and flags are 0 and both precisions are 1.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void batteryAndTrackCountsComeFromTheStoreAndTheTimeBarPansAndZooms() throws Exception {
        // Token t1 belongs to user 1. Car 11 has rows for 09:00 and 08:00 today and 08:00
        // yesterday; car 12 has one row today.
        server = Platform.start("{\"tokens\": {\"t1\": 1}, \"statistics\": ["
                + "{\"II\": 11, \"Day\": \"" + TODAY + "\", \"H\": 9, \"PR\": 84, \"TC\": 8},"
                + "{\"II\": 11, \"Day\": \"" + TODAY + "\", \"H\": 8, \"PR\": 90, \"TC\": 12},"
                + "{\"II\": 11, \"Day\": \"" + TODAY.minusDays(1) + "\", \"H\": 8, \"PR\": 99, \"TC\": 5},"
                + "{\"II\": 12, \"Day\": \"" + TODAY + "\", \"H\": 8, \"PR\": 50, \"TC\": 7}]}");
        // Requests made through the repository carry this static token.
        User.sToken = "t1";
        StatisticsRepository repository = new StatisticsRepository();
        // The range covers today only, so car 11 yields two samples; yesterday's row and car 12
        // are left out.
        BatteryModel battery = await(new BatteryViewModel(repository).getBattery("11", TODAY + " 00:00:00", TODAY + " 23:59:59"));
        assertEquals(2, battery.Data.size());
        // Samples come back in time order: 08:00 is first even though 09:00 is seeded first.
        assertEquals(TODAY + " 08:00:00=90", battery.Data.get(0).Time + "=" + battery.Data.get(0).Battery);
        StatisticsViewModel statistics = new StatisticsViewModel(repository);
        final LiveData<BaseModel<List<StatisticsModel>>> counts = statistics.getStatistics("1", "11", TODAY.toString(), TODAY.toString());
        List<StatisticsModel> days = await(counts).Data;
        // Type "1" gives one total per day: 8 + 12 = 20 tracks today.
        assertEquals(TODAY + "=20", days.get(0).Date + "=" + days.get(0).Count);
        // The return value is ignored: the second query is read back through the same LiveData,
        // which the test expects to hold both results.
        statistics.getStatistics("2", "11", TODAY.toString(), TODAY.toString());
        Platform.waitFor(() -> counts.getValue().Data.size() == 2);
        // Type "2" gives hourly entries keyed "date HH", with 09 second and holding 8.
        assertEquals(TODAY + " 09=8", counts.getValue().Data.get(1).Date + "=" + counts.getValue().Data.get(1).Count);

        // a drag at scale 1 keeps the bar in place; spread fingers zoom in, and a drag then pans within the bar
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoafView loaf = new LoafView(activity);
        activity.setContentView(loaf);
        // Exact specs fix the view at 400 × 100, so the pan limits below are known.
        loaf.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        loaf.layout(0, 0, 400, 100);
        // A one-finger drag 100 px to the left at scale 1.
        touch(loaf, MotionEvent.ACTION_DOWN, 200);
        touch(loaf, MotionEvent.ACTION_MOVE, 100);
        touch(loaf, MotionEvent.ACTION_UP, 100);
        // At scale 1 there is no room to pan, so the offset stays 0.
        assertEquals(0, field(loaf, "mDistanceX"), 0);
        touch(loaf, MotionEvent.ACTION_DOWN, 150);
        // The second finger goes down at 250 with pointer index 1 packed into the action.
        touch(loaf, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250);
        // Moving from 150/250 to 50/350 and then 0/400 spreads the fingers from 100 to 400 px
        // apart.
        touch(loaf, MotionEvent.ACTION_MOVE, 50, 350);
        touch(loaf, MotionEvent.ACTION_MOVE, 0, 400);
        touch(loaf, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400);
        touch(loaf, MotionEvent.ACTION_UP, 0);
        float scale = field(loaf, "scaleFactor");
        // The zoom is capped at 5.
        assertTrue(String.valueOf(scale), scale > 1 && scale <= 5);
        // A long drag left from 390 to 0, far enough to reach the pan limit.
        touch(loaf, MotionEvent.ACTION_DOWN, 390);
        touch(loaf, MotionEvent.ACTION_MOVE, 200);
        touch(loaf, MotionEvent.ACTION_MOVE, 0);
        // The bar's width inside 18 dp on each side.
        float width = 400 - 2 * loaf.dp2px(18);
        // The leftmost offset is -width × (scale - 1); if dp2px(18) were 18, width would be 364
        // and at scale 2 the offset would stop at -364.
        assertEquals(-width * (scale - 1), field(loaf, "mDistanceX"), 0.01);
        touch(loaf, MotionEvent.ACTION_UP, 0);
        // zoomed back out at the far right: the bar still reaches the right edge
        touch(loaf, MotionEvent.ACTION_DOWN, 0);
        // A pinch that starts fully spread at the far right and closes from 400 to 200 px apart.
        touch(loaf, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 400);
        touch(loaf, MotionEvent.ACTION_MOVE, 50, 350);
        touch(loaf, MotionEvent.ACTION_MOVE, 100, 300);
        float smaller = field(loaf, "scaleFactor");
        assertTrue(smaller + " of " + scale, smaller < scale);
        // The offset is re-clamped to the smaller limit, so the zoomed-out bar still reaches the
        // right edge.
        assertEquals(-width * (smaller - 1), field(loaf, "mDistanceX"), 0.01);
    }
}
