/*
 * These Robolectric tests drive the individual_and_student component through CC calls against a
 * local PlatformServer seeded with test data. Each test first calls start, which loads the seed,
 * adds one watch device and signs that watch account in through the user component. Later steps
 * open screens with open, which calls a component action and catches the activity it starts. Each
 * test then checks both the widgets on screen and what the server stored under familyMembers,
 * devices or commands. The server field is shared by every helper, and stop runs after each test.
 */
package com.zalvotec.individualandstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.individualandstudent.data.IndividualAndStudentRepository;
import com.zalvotec.individualandstudent.ui.IASDevicePhoneNumEditActivity;
import com.zalvotec.individualandstudent.ui.IASMakeCallDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMakeMonitorDialogActivity;
import com.zalvotec.individualandstudent.ui.IASMemberManagerActivity;
import com.zalvotec.individualandstudent.ui.IASMemberNickNameEditActivity;
import com.zalvotec.individualandstudent.ui.IASMemberPhoneEditActivity;
import com.zalvotec.individualandstudent.ui.IASSelectMonitorNumActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentIndividualAndStudentTest {
    /**
     * The watch id is both the device's II on the server and the account signed in. It is parsed
     * to a long where the repository wants a device id.
     */
    private static final String WATCH = "868120300000001";
    /**
     * Set only by start, and stop dereferences it after every test, so each test must call start
     * before anything that can fail.
     */
    private PlatformServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the platform with the guardian watch (type ic, SIM number tmb) and signs the watch account in. */
    private Device start(int ic, String tmb, boolean members) throws Exception {
        String seed = Platform.defaultSeed();
        // With members false, the familyMembers array in the seed is replaced by an empty one.
        // (?s) lets the lazy .*? cross line breaks, so the match runs from the key to the first
        // closing bracket after it.
        server = Platform.start(members ? seed : seed.replaceAll("(?s)\"familyMembers\": \\[.*?\\]", "\"familyMembers\": []"));
        // IC is the watch type (1 or 17 in these tests) and TMB the device number; an empty TMB is
        // what makes make_call ask for it first. HPU is the picture URL the repository test reads
        // back, and UserId 3 is the id that test passes to editIASEDitMemberPhoneNum.
        server.store().add("devices", JsonParser.parseString("[{\"II\": " + WATCH + ", \"TN\": \"Watch\", \"IC\": " + ic
                + ", \"TMB\": \"" + tmb + "\", \"HPU\": \"http://127.0.0.1/head.png\", \"UserId\": 3}]"));
        // Credentials stored under auto_login_key let user_login_without_interface_return sign in
        // without any screen.
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"" + WATCH + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}");
        AtomicReference<CCResult> login = new AtomicReference<>();
        // The login answers asynchronously; only its arrival is waited for, not whether it
        // succeeded.
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build()
                .callAsyncCallbackOnMainThread((cc, result) -> login.set(result));
        Platform.waitFor(() -> login.get() != null);
        // Returns the device as the server holds it, so later actions carry the same fields the
        // server will compare against.
        return new Gson().fromJson(server.array("devices").get(0), Device.class);
    }

    /** Calls the action as ShouHuMainActivity does and returns the screen it starts. */
    private Intent open(String action, Device device) throws Exception {
        // A bare resumed Activity serves as the CC context, so the component can start its screens
        // from it as the real caller does.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CC.obtainBuilder("component_individual_and_student").setActionName(action).setContext(host)
                .addParam("map_key_selected_device", device).build().call();
        // Peeking waits without consuming; the following get consumes the intent, so the next open
        // sees only the activity its own call starts.
        Platform.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        // Checking the target class first makes a wrong route fail here, not later on a missing
        // view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static TextView row(Activity activity, int position, int id) throws Exception {
        // Waits until the list has laid out more than position children. getChildAt counts visible
        // children, which match adapter positions only while the list sits unscrolled.
        RecyclerView list = activity.findViewById(R.id.recycler);
        Platform.waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position).findViewById(id);
    }

    /**
     * Types into the field, then clicks tv_clear_msg, which these screens use as their save
     * action.
     */
    private static void save(Activity edit, int field, String text) throws Exception {
        ((EditText) edit.findViewById(field)).setText(text);
        edit.findViewById(R.id.tv_clear_msg).performClick();
    }

    private JsonObject member(int index) {
        return server.array("familyMembers").get(index).getAsJsonObject();
    }

    @Test
    public void memberManagerRenamesRenumbersAndDeletesMembers() throws Exception {
        Device watch = start(1, "", true);
        IASMemberManagerActivity manager = screen(IASMemberManagerActivity.class,
                open("individual_and_student_open_member_manager", watch));
        // Row 1 of the seeded members is "Dad"; row 0 holds the member with short number 601.
        assertEquals("Dad", row(manager, 1, R.id.tv_member_name).getText().toString());

        row(manager, 1, R.id.tv_member_name).performClick();
        Intent nickIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        IASMemberNickNameEditActivity nick = screen(IASMemberNickNameEditActivity.class, nickIntent);
        save(nick, R.id.et_member_name, "Papa");
        Platform.waitFor(nick::isFinishing);
        assertEquals("Papa", member(1).get("Name").getAsString());
        // Request code 122 hands the editor's result back, so the manager refreshes row 1 from it.
        shadowOf(manager).receiveResult(nickIntent, 122, shadowOf(nick).getResultIntent());
        Platform.waitFor(() -> "Papa".equals(row(manager, 1, R.id.tv_member_name).getText().toString()));

        row(manager, 1, R.id.tv_member_num).performClick();
        IASMemberPhoneEditActivity phone = screen(IASMemberPhoneEditActivity.class,
                shadowOf(manager).getNextStartedActivityForResult().intent);
        // Each refused input leaves the screen open and shows a toast. The cases are an empty
        // field, one digit (fewer than 2), and 601, which member 0 already uses as its short
        // number.
        for (String[] refused : new String[][]{{"", "Please enter the number"},
                {"1", "The number must be 2 to 11 digits"}, {"601", "A member already uses this number"}}) {
            save(phone, R.id.et_member_num, refused[0]);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        save(phone, R.id.et_member_num, "13900000002");
        Platform.waitFor(phone::isFinishing);
        // Result code 120 marks a saved number. Member 0 keeps ShortNum 601, so only member 1
        // changed.
        assertEquals(120, shadowOf(phone).getResultCode());
        assertEquals("13900000002", member(1).get("Tel").getAsString());
        assertEquals("601", member(0).get("ShortNum").getAsString());

        // A long press on row 0, confirmed with the positive button, deletes that member. After
        // reopening, the renamed member moves up to row 0.
        row(manager, 0, R.id.tv_member_name).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Platform.waitFor(() -> server.array("familyMembers").size() == 1);
        IASMemberManagerActivity reopened = screen(IASMemberManagerActivity.class,
                open("individual_and_student_open_member_manager", watch));
        assertEquals("Papa", row(reopened, 0, R.id.tv_member_name).getText().toString());
        assertEquals("13900000002", row(reopened, 0, R.id.tv_member_num).getText().toString());
    }

    @Test
    public void callAsksForTheDeviceNumberOnceThenDialsIt() throws Exception {
        Device watch = start(1, "", true);
        // With TMB empty, make_call opens the device number editor instead of the call dialog.
        IASDevicePhoneNumEditActivity edit = screen(IASDevicePhoneNumEditActivity.class,
                open("individual_and_student_make_call", watch));
        save(edit, R.id.et_member_num, "13912345678");
        Platform.waitFor(edit::isFinishing);
        assertEquals("13912345678", server.array("devices").get(0).getAsJsonObject().get("TMB").getAsString());

        // Once TMB is stored, the same action opens the confirm dialog, and confirming starts
        // ACTION_DIAL with a tel: URI of that number.
        IASMakeCallDialogActivity dialog = screen(IASMakeCallDialogActivity.class,
                open("individual_and_student_make_call", watch));
        assertEquals("Call the device on 13912345678?", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    @Test
    public void monitorCallsBackTheChosenMemberNumber() throws Exception {
        Device watch = start(1, "", true);
        IASMakeMonitorDialogActivity dialog = screen(IASMakeMonitorDialogActivity.class,
                open("individual_and_student_monitor", watch));
        TextView message = dialog.findViewById(R.id.tv_dialog_msg);
        // The dialog first offers member 0's short number, 601.
        assertEquals("The device will call back 601", message.getText().toString());

        dialog.findViewById(R.id.tv_dialog_other).performClick();
        Intent selectIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
        IASSelectMonitorNumActivity select = screen(IASSelectMonitorNumActivity.class, selectIntent);
        row(select, 1, R.id.tv_member_num).performClick();
        // Picking row 1 returns result code 112, and passing that result to the dialog switches
        // the offered number to 602.
        assertEquals(112, shadowOf(select).getResultCode());
        shadowOf(dialog).receiveResult(selectIntent, 112, shadowOf(select).getResultIntent());
        assertEquals("The device will call back 602", message.getText().toString());

        dialog.findViewById(R.id.tv_confirm).performClick();
        Platform.waitFor(dialog::isFinishing);
        // Confirming queues command 1051 on the server with the chosen short number as its only
        // parameter.
        JsonObject command = server.array("commands").get(0).getAsJsonObject();
        assertEquals("1051", command.get("CmdCode").getAsString());
        assertEquals("[\"602\"]", command.get("ParamVals").toString());
    }

    @Test
    public void monitorWithoutMembersSetsTheGuardianNumberWithTheWatchCommand() throws Exception {
        // Watch type 17 with no members makes the monitor action open the member number editor
        // instead of the dialog. Saving there sends command 32000 with the typed number and
        // finishes with 120.
        Device watch = start(17, "", false);
        IASMemberPhoneEditActivity phone = screen(IASMemberPhoneEditActivity.class,
                open("individual_and_student_monitor", watch));
        save(phone, R.id.et_member_num, "13700000000");
        Platform.waitFor(phone::isFinishing);
        assertEquals(120, shadowOf(phone).getResultCode());
        JsonObject command = server.array("commands").get(0).getAsJsonObject();
        assertEquals("32000", command.get("CmdCode").getAsString());
        assertEquals("[\"13700000000\"]", command.get("ParamVals").toString());
    }

    @Test
    public void aMonitorAnswerThatCannotBeReadLeavesTheActionsUsable() throws Exception {
        Device watch = start(1, "", true);
        // A string Sort on the first member makes the monitor answer unreadable for the app.
        member(0).addProperty("Sort", "first");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CC.obtainBuilder("component_individual_and_student").setActionName("individual_and_student_monitor").setContext(host)
                .addParam("map_key_selected_device", watch).build().call();
        // The monitor call ends once a dialog has been shown and closed. Sort then becomes a
        // number again, and the same action must still open the monitor dialog.
        Platform.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        member(0).addProperty("Sort", 1);
        screen(IASMakeMonitorDialogActivity.class, open("individual_and_student_monitor", watch));
    }

    @Test
    public void aFailedNumberCommandClosesTheLoadingDialogAndKeepsThePage() throws Exception {
        Device watch = start(17, "", false);
        IASMemberPhoneEditActivity phone = screen(IASMemberPhoneEditActivity.class,
                open("individual_and_student_monitor", watch));
        JsonElement device = server.array("devices").remove(0); // unknown to the platform: the command fails
        save(phone, R.id.et_member_num, "13700000000");
        // The private loading dialog is read by reflection so the test can wait for it to close
        // after the failed command.
        Dialog loading = ReflectionHelpers.getField(phone, "mLoadingDialog");
        Platform.waitFor(() -> !loading.isShowing());
        // A failed command keeps the editor open. Once the device is back on the server, the same
        // save finishes it.
        assertFalse(phone.isFinishing());
        server.array("devices").add(device);
        save(phone, R.id.et_member_num, "13700000000");
        Platform.waitFor(phone::isFinishing);
    }

    @Test
    public void repositoryRequestsWithUnreadableAnswersDoNotCrash() throws Exception {
        start(1, "", true);
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected instead of thrown. The reset in
        // finally keeps the handler from leaking into later tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Both endpoints answer with a bare JSON string where the repository reads an object.
            server.route("UserService/v1.0/User/VerifyAccountExists", c -> new JsonPrimitive("busy"));
            server.route("UserService/v1.0/User/SaveFamilyAccount", c -> new JsonPrimitive("busy"));
            IndividualAndStudentRepository repository = new IndividualAndStudentRepository();
            repository.getMemberPhoneNumIsValid("13800000009");
            repository.editIASEDitMemberPhoneNum(3, Long.parseLong(WATCH), new ArrayList<>());
            // Counts the requests whose paths end in Exists or SaveFamilyAccount; both must reach
            // the server first. The sleep then leaves time for late errors before the list must
            // still be empty.
            Platform.waitFor(() -> server.calls().stream().filter(c -> c.path.endsWith("Exists") || c.path.endsWith("SaveFamilyAccount")).count() == 2);
            Thread.sleep(500);
            Platform.waitFor(() -> true);
            assertEquals("[]", crashes.toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void repositoryTellsWhetherAnAccountExistsAndTheDevicePicture() throws Exception {
        start(1, "", true);
        IndividualAndStudentRepository repository = new IndividualAndStudentRepository();
        // USER01 exists on the seeded server, while 13800000009 does not.
        LiveData<BaseModel<Boolean>> exists = repository.getMemberPhoneNumIsValid("USER01");
        Platform.waitFor(() -> exists.getValue() != null);
        assertTrue(exists.getValue().Data);
        repository.getMemberPhoneNumIsValid("13800000009");
        // The test keeps waiting on the LiveData from the first call, so it expects the second
        // answer to arrive through that same object.
        Platform.waitFor(() -> !exists.getValue().Data);
        LiveData<String> head = repository.getDeviceHead(Long.parseLong(WATCH));
        Platform.waitFor(() -> head.getValue() != null);
        // The device picture is the HPU that start stored for the watch.
        assertEquals("http://127.0.0.1/head.png", head.getValue());
    }
}
