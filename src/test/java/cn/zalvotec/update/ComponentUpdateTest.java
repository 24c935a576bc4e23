/*
 * Robolectric tests of the update check, started from the button on the user component's "mine"
 * fragment, which sits in a plain FragmentActivity, against a stub server built from the default
 * seed with its versions list edited. check taps the button and returns the update screen it
 * opens, or null when the check only toasts. The tests cover downloading a newer package and
 * offering it for install, closing the screen mid-download, a silent automatic check, the "no
 * version" toast and a version that links outside the app.
 */
package cn.zalvotec.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.zalvotec.update.ui.UpdateActivity;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonParser;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentUpdateTest {

    /**
     * Intents and toasts started from any screen are read through this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    /**
     * host and mine are set by openMine, screen only when check opens the update screen.
     */
    private FragmentActivity host;
    private Fragment mine;
    private ActivityController<UpdateActivity> screen;

    @After
    public void stop() {
        // The property is cleared so later tests go back to Robolectric's default service binding.
        System.clearProperty("robolectric.bindRealServices");
        server.stop();
    }

    /** The "mine" page, whose button checks for updates. */
    private void openMine(String seed) {
        server = Platform.start(seed);
        // The component hands back its fragment as a data item of the call result.
        mine = CC.obtainBuilder("component_user").setActionName("user_get_main_fragment").build().call()
                .getDataItem("user_key_main_fragment");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view and button exist when check
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
    }

    /** Checks from the "mine" page; returns the update screen it opens, or null when it only toasts. */
    private UpdateActivity check() throws Exception {
        // Cleared so the wait below only sees a toast from this check.
        ShadowToast.reset();
        mine.getView().findViewById(R.id.btn_check_update).performClick();
        // The check ends either by starting the update screen or by toasting.
        Platform.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        // Storage permission is granted before the screen is built, so it can save the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        return screen.get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        // The newer version is put first in the seeded versions array.
        openMine(Platform.defaultSeed().replace("\"versions\": [",
                "\"versions\": [{\"VerNo\": \"1.10\", \"UpdateDesc\": \"Faster maps\", \"File\": \"ytmb-1.10.apk\"},"));
        final UpdateActivity activity = check();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The version is shown as "( V" + number + " )".
        assertEquals("( V1.10 )", text(dialog, R.id.tv_app_version));
        assertEquals("Faster maps", text(dialog, R.id.tv_update_description));

        // Set before confirming, so the service the download binds to actually runs here.
        System.setProperty("robolectric.bindRealServices", "true");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The screen finishes once the download is done.
        Platform.waitFor(activity::isFinishing);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(activity.getExternalFilesDir("/YuntuAppUpdate/"), activity.getString(R.string.app_name) + ".apk");
        // The download is saved as the app's name plus ".apk" under the app's external files; the
        // stub serves a body naming the requested file.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("ytmb-1.10.apk"));
    }

    @Test
    public void closingTheScreenDuringTheDownloadUnbindsAndClosesTheProgress() throws Exception {
        openMine(Platform.defaultSeed().replace("\"versions\": [",
                "\"versions\": [{\"VerNo\": \"1.10\", \"UpdateDesc\": \"Faster maps\", \"File\": \"ytmb-1.10.apk\"},"));
        check();
        // Confirming starts the download and shows a progress dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen mid-download closes the dialog and unbinds the service connection.
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Exactly one connection was unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void onlyTheAskedCheckSaysTheAppIsCurrentAndOtherLinksOpenOutside() throws Exception {
        openMine(Platform.defaultSeed());
        // An automatic check triggered through CC with the host as context; its result is not
        // checked.
        CC.obtainBuilder("component_update").setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true).setContext(host).build().call();
        // The button's check finds no newer version and only toasts.
        assertNull(check());
        assertEquals("You already have the newest version", ShadowToast.getTextOfLatestToast());
        // The sleep and the wait give the automatic check time to finish before the toasts are
        // counted.
        Thread.sleep(300);
        Platform.waitFor(() -> true);
        // Only the button's check toasts; the automatic one stays silent when the app is current.
        assertEquals(1, ShadowToast.shownToastCount());
        // Neither check opened a screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The store is locked while it is edited, since the server reads it on its own threads.
        synchronized (server.store()) {
            // Removes the seed's first version entry, after which the check finds no version
            // information.
            server.array("versions").remove(0);
        }
        assertNull(check());
        assertEquals("No version information", ShadowToast.getTextOfLatestToast());

        String store = "market://details?id=" + app.getPackageName();
        synchronized (server.store()) {
            // A version with a link address instead of a file.
            server.array("versions").add(JsonParser.parseString("{\"VerNo\": \"1.0.1\", \"UpdateDesc\": \"Fixes\", \"LinkAddr\": \"" + store + "\"}"));
        }
        UpdateActivity activity = check();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming closes the update screen at once, with no download.
        assertTrue(activity.isFinishing());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is opened through ACTION_VIEW as given.
        assertEquals(store, view.getDataString());
    }
}
