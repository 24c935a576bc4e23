/*
 * Tests the records screen of one watch against a stub server whose seed gets three extra records.
 * open() signs in through the user component asynchronously, opens the records page through the
 * record component, builds the activity from the intent that was started, and waits until the list
 * has rows. list() measures and lays out the ListView again on each call, so its child rows
 * reflect the adapter's current state, and the tests read rows by index. Playback is checked
 * through a ShadowMediaPlayer registered for the voice URL, and deletion through the server's call
 * log and its store.
 */
package cn.zalvotec.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.record.adapter.RecordAdapter;
import cn.zalvotec.record.ui.RecordActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * The watch's number. It is used both as the seed's II value and for the Device passed to the
     * record component.
     */
    private static final long WATCH = 868120300000001L;
    private PlatformServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Signs in, opens the watch's records through component_record as the guardian screen does. */
    private RecordActivity open() throws Exception {
        // Puts three rows at the head of the records array: FileId 3 (content "-1") and FileId 4
        // (content "3", title "SOS") for the watch, and FileId 5 for another device. The screen
        // then shows four rows for the watch, so two of them come from the seed.
        server = Platform.start(Platform.defaultSeed().replace("\"records\": [", "\"records\": ["
                + "{\"II\": " + WATCH + ", \"FileId\": 3, \"content\": \"-1\", \"CreateTime\": \"2024-05-04 09:00:00\"},"
                + "{\"II\": " + WATCH + ", \"FileId\": 4, \"content\": \"3\", \"Title\": \"SOS\", \"CreateTime\": \"2024-05-04 09:05:00\"},"
                + "{\"II\": 868120300000002, \"FileId\": 5, \"content\": \"0\", \"CreateTime\": \"2024-05-04 09:05:00\"},"));
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"user01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}");
        AtomicReference<CCResult> login = new AtomicReference<>();
        // The login result arrives on a callback, so the reference lets the wait below see when it
        // has been set.
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build()
                .callAsync((cc, result) -> login.set(result));
        Platform.waitFor(() -> login.get() != null);
        Device watch = new Device(WATCH);
        watch.TN = "Grandma";
        // The component call succeeds and starts the records page. The next started intent is that
        // page's intent.
        assertTrue(CC.obtainBuilder("component_record").setActionName("recode_open_recode")
                .addParam("map_key_selected_device", watch).build().call().isSuccess());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        Platform.waitFor(() -> list(activity).getCount() > 0);
        return activity;
    }

    /** The list laid out, its rows bound afresh. */
    private static ListView list(RecordActivity activity) {
        ListView lv = activity.findViewById(R.id.lv_record);
        // Exact sizes of 720 x 3000 px leave room for every row, so each row is a child and its
        // child index equals its list position.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 3000);
        return lv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void recordsShowAndPlay() throws Exception {
        RecordActivity activity = open();
        assertEquals("Grandma", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView lv = list(activity);
        // Row order in the checks below: 0 is the command-sent row, 1 is the voice row (FileId 2,
        // as in the URL below), 2 is the offline row (FileId 3), and 3 is the SOS row (FileId 4).
        assertEquals(4, lv.getCount());
        View sent = lv.getChildAt(0), voice = lv.getChildAt(1), offline = lv.getChildAt(2), sos = lv.getChildAt(3);
        assertEquals("Recording command sent", text(sent, R.id.tv_text));
        assertEquals(View.GONE, shown(sent, R.id.iv_send_fail));
        assertEquals(View.VISIBLE, shown(sent, R.id.record_top_top));
        assertEquals(View.GONE, shown(voice, R.id.record_top_top));
        assertEquals(View.VISIBLE, shown(voice, R.id.tv_is_read));
        assertEquals("Device offline, command not sent", text(offline, R.id.tv_text));
        assertEquals(View.VISIBLE, shown(offline, R.id.iv_send_fail));
        assertEquals(View.VISIBLE, shown(offline, R.id.record_top_top));
        assertEquals("Command \"SOS\" carried out", text(sos, R.id.tv_text));
        assertEquals(View.GONE, shown(sos, R.id.cb_item));

        // The voice URL of FileId 2. MediaInfo(1000, 0) registers a 1000 ms clip with no
        // preparation delay, so the shadow player can prepare and start it.
        String url = server.url() + "RecordService/v1.0/Record/GetVoice?FileId=2";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.record_left_rl).performClick();
        Platform.waitFor(() -> true);
        MediaPlayer player = ReflectionHelpers.getField(activity, "mPlayer");
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // A static field of the adapter, so its value outlives this screen.
        assertEquals(2, RecordAdapter.isPlayingFileId);
        // Laying the list out again rebinds row 1, which no longer shows the unread marker.
        assertEquals(View.GONE, shown(list(activity).getChildAt(1), R.id.tv_is_read));
    }

    @Test
    public void deleteModeDeletesTheChosenRecordsOnTheServer() throws Exception {
        final RecordActivity activity = open();
        TextView action = activity.findViewById(R.id.tv_clear_msg);
        assertEquals("Delete", action.getText().toString());
        action.performClick();
        // A static flag of the activity that turns on delete mode.
        assertTrue(RecordActivity.isDeleteClick);
        assertEquals("Cancel", action.getText().toString());
        ListView lv = list(activity);
        assertEquals(View.VISIBLE, shown(lv.getChildAt(0), R.id.cb_item));
        // Ticks rows 0 and 2, which hold FileIds 1 and 3.
        lv.getChildAt(0).findViewById(R.id.cb_item).performClick();
        lv.getChildAt(2).findViewById(R.id.cb_item).performClick();
        activity.findViewById(R.id.btn_record_delete).performClick();
        // Waits until delete mode has ended and two rows are left.
        Platform.waitFor(() -> !RecordActivity.isDeleteClick && list(activity).getCount() == 2);
        assertEquals("Delete", action.getText().toString());
        assertEquals(View.GONE, shown(list(activity).getChildAt(0), R.id.cb_item));
        // The first DeleteRecord call sends the ticked ids joined by commas, in row order.
        assertEquals("1,3", server.calls().stream().filter(c -> c.path.endsWith("DeleteRecord")).findFirst().get().param("FileIds"));
        assertEquals(3, server.store().getAsJsonArray("records").size());
        // The trailing comma keeps, for example, "FileId":12 from matching FileId 1.
        assertFalse(server.store().toString().contains("\"FileId\":1,"));
    }
}
