/*
 * Signs agent01 in against a compact seed of its own and checks the home screen's function grid,
 * vehicle state counts and alarm counts. It then edits the chosen functions and the monitored
 * alarm types, checking the server's stored data as well as the refreshed screen. home() must run
 * first because it assigns server, and @After closes the signed-in screen before stopping that
 * server.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Agent 1 owns devices 11, 12 and 13; device 14 and its alarm belong to agent 2 and are not
     * counted, giving All=3, SOS=1 (device 11) and Overspeed=2 (devices 11 and 12). User 1
     * monitors alarm types 1 and 2 and has functions 1, 2 and 3, so home shows two alarm rows and
     * three functions plus More.
     */
    private static final String SEED = "{\"users\": [{\"UserId\": 1, \"UserAccount\": \"agent01\","
            + " \"Password\": \"e14fcd72fc01736928c70c08a0328de5\", \"AgentId\": 1, \"AccountType\": 1, \"IndexType\": 0}],"
            + " \"devices\": [{\"II\": 11, \"RS\": 1, \"AgentId\": 1}, {\"II\": 12, \"RS\": 4, \"AgentId\": 1},"
            + " {\"II\": 13, \"RS\": 3, \"AgentId\": 1}, {\"II\": 14, \"RS\": 1, \"AgentId\": 2}],"
            + " \"alarms\": [{\"IMEI\": 11, \"AlarmCode\": \"SOS\"}, {\"IMEI\": 11, \"AlarmCode\": \"OS\"},"
            + " {\"IMEI\": 12, \"AlarmCode\": \"OS\"}, {\"IMEI\": 14, \"AlarmCode\": \"OS\"}],"
            + " \"alarmTypes\": [{\"AMId\": 1, \"AMName\": \"SOS\", \"AlarmCode\": \"SOS\"},"
            + " {\"AMId\": 2, \"AMName\": \"Overspeed\", \"AlarmCode\": \"OS\"},"
            + " {\"AMId\": 3, \"AMName\": \"Low battery\", \"AlarmCode\": \"LP\"}], \"alarmCfg\": {\"1\": [1, 2]},"
            + " \"appFuns\": [{\"Id\": 1, \"FC\": \"BJJK\", \"FN\": \"Alarms\"}, {\"Id\": 2, \"FC\": \"BJSZ\", \"FN\": \"Settings\"},"
            + " {\"Id\": 3, \"FC\": \"YXQK\", \"FN\": \"Runs\"}, {\"Id\": 4, \"FC\": \"LCTJ\", \"FN\": \"Mileage\"}],"
            + " \"userAppFuns\": {\"1\": [1, 2, 3]}}";

    private PlatformServer server;

    /**
     * The main screen is closed before the server stops, so that its polling ends first.
     */
    @After
    public void stop() {
        SignedIn.close();
        server.stop();
    }

    /** The list after its next layout. */
    private static RecyclerView laidOut(RecyclerView list) throws Exception {
        Platform.waitFor(() -> list.getAdapter().getItemCount() == 0
                || list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        return list;
    }

    /**
     * For each row, joins the text of each given view id, with "=" after non-final ids and ","
     * after the last; for a row SOS with count 1 and ids (name, count), this gives "SOS=1,".
     */
    private static String texts(RecyclerView list, int... ids) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < laidOut(list).getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : ids) {
                sb.append(((TextView) item.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "," : "=");
            }
        }
        return sb.toString();
    }

    private static void click(RecyclerView list, int position, int id) throws Exception {
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /**
     * Waits for 4 function tiles (3 chosen plus More), 2 monitored alarm types and 5 vehicle state
     * rows before returning.
     */
    private MainActivity home() throws Exception {
        server = Platform.start(SEED);
        // the Location tab's map asks for the location permission unless it is granted
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        final MainActivity activity = SignedIn.main("agent01");
        Platform.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_fun_list)).getAdapter().getItemCount() == 4
                && ((RecyclerView) activity.findViewById(R.id.rv_alarm_statis)).getAdapter().getItemCount() == 2
                && ((RecyclerView) activity.findViewById(R.id.rv_device_state)).getAdapter().getItemCount() == 5);
        return activity;
    }

    @Test
    public void homeShowsFunctionsVehicleStatesAndAlarmsAndEditingChangesTheFunctions() throws Exception {
        MainActivity activity = home();
        RecyclerView funs = activity.findViewById(R.id.rv_fun_list);
        assertEquals("Alarms,Settings,Runs,More,", texts(funs, R.id.text));
        // Unused is 0 because each of the three devices falls into one of the other states.
        assertEquals("All=3,Moving=1,Stopped=1,Offline=1,Unused=0,", texts((RecyclerView) activity.findViewById(R.id.rv_device_state),
                R.id.tv_device_state_title, R.id.tv_device_state_sum));
        assertEquals("SOS=1,Overspeed=2,", texts((RecyclerView) activity.findViewById(R.id.rv_alarm_statis),
                R.id.tv_alarm_name, R.id.tv_alarm_count));

        // Position 3 is the More tile, which opens the editor for a result.
        funs.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        final ComFunEditActivity editor = Robolectric.buildActivity(ComFunEditActivity.class, edit.intent).setup().get();
        final RecyclerView all = editor.findViewById(R.id.rv_all);
        RecyclerView selected = editor.findViewById(R.id.rv_selected);
        Platform.waitFor(() -> all.getAdapter().getItemCount() == 4);
        // The selected grid has seven slots; the three chosen functions fill the first and the
        // rest show empty text.
        assertEquals("Alarms,Settings,Runs,,,,,", texts(selected, R.id.text));
        editor.findViewById(R.id.tv_edit).performClick();
        // In edit mode, position 3 of the full list adds Mileage, and position 0 of the selected
        // grid then removes Alarms.
        click(all, 3, R.id.btn);
        click(selected, 0, R.id.btn);
        assertEquals("Settings,Runs,Mileage,,,,,", texts(selected, R.id.text));
        // The second tap on tv_edit leaves edit mode and saves; waitFor watches the static isEdit
        // flag to tell when the save has finished.
        editor.findViewById(R.id.tv_edit).performClick();
        Platform.waitFor(() -> !ComFunEditActivity.isEdit);
        assertEquals("[2,3,4]", server.store().getAsJsonObject("userAppFuns").get("1").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The result is handed to the home screen by hand, which then reloads its functions.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        Platform.waitFor(() -> funs.getAdapter().getItemCount() == 4 && "Mileage".equals(
                ((TextView) laidOut(funs).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.text)).getText()));
        assertEquals("Settings,Runs,Mileage,More,", texts(funs, R.id.text));
    }

    @Test
    public void alarmFunctionsListCountsAndSaveTheAlarmsToMonitor() throws Exception {
        MainActivity activity = home();
        RecyclerView funs = activity.findViewById(R.id.rv_fun_list);
        funs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        AlarmMonitoringInfoActivity infoActivity = Robolectric.buildActivity(AlarmMonitoringInfoActivity.class, info).setup().get();
        final RecyclerView rows = infoActivity.findViewById(R.id.recyclerview);
        // All three alarm types are listed, including Low battery with a count of 0, even though
        // home shows only the monitored ones.
        Platform.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("SOS=1,Overspeed=2,Low battery=0,", texts(rows, R.id.tv_alarm_name, R.id.tv_alarm_count));

        funs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        AlarmMonitoringInfoSettingActivity settings = Robolectric.buildActivity(AlarmMonitoringInfoSettingActivity.class, setting).setup().get();
        // The settings screen opens its choices in a bottom sheet, so the test waits for that
        // dialog to be showing.
        Platform.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.mRecycleView);
        // The checks mirror alarmCfg [1, 2]; unchecking SOS and checking Low battery below should
        // save [2, 3].
        assertEquals("SOS=true,Overspeed=true,Low battery=false,", checks(types));
        ((CheckBox) types.findViewHolderForAdapterPosition(0).itemView).setChecked(false);
        ((CheckBox) types.findViewHolderForAdapterPosition(2).itemView).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtnConfirm).performClick();
        Platform.waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("[2,3]", server.store().getAsJsonObject("alarmCfg").get("1").toString());
        shadowOf(activity).receiveResult(setting, Activity.RESULT_OK, null);
        final RecyclerView alarms = activity.findViewById(R.id.rv_alarm_statis);
        // After the result, home drops SOS and lists Low battery, with its count of 0.
        Platform.waitFor(() -> texts(alarms, R.id.tv_alarm_name, R.id.tv_alarm_count).equals("Overspeed=2,Low battery=0,"));

        // The first dialog is kept so that the wait below only accepts the dialog of the reopened
        // settings screen, which must load the saved choices.
        final Dialog first = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(AlarmMonitoringInfoSettingActivity.class, setting).setup();
        Platform.waitFor(() -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("SOS=false,Overspeed=true,Low battery=true,",
                checks((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.mRecycleView)));
        // The server's call log must show SaveAlarmCfg sent with AlarmIdString "2,3".
        assertTrue(server.calls().stream().anyMatch(c -> c.path.endsWith("SaveAlarmCfg") && "2,3".equals(c.param("AlarmIdString"))));
    }

    /**
     * Each item view is itself a CheckBox; this prints its label and checked state, for example
     * "SOS=true,".
     */
    private static String checks(RecyclerView list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < laidOut(list).getAdapter().getItemCount(); i++) {
            CheckBox box = (CheckBox) list.findViewHolderForAdapterPosition(i).itemView;
            sb.append(box.getText()).append('=').append(box.isChecked()).append(',');
        }
        return sb.toString();
    }
}
