/*
 * Drives LoginActivity through its form against a PlatformServer to check which screen each kind
 * of account opens, what gets saved for silent login, and what a refused sign-in leaves behind.
 * Each test assigns server through Platform.start before anything else, because stop() calls
 * server.stop() with no null check.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.ui.LoginActivity;

import com.zalvotec.indiamarket.ytmb.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private PlatformServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a new LoginActivity, fills both fields, clicks sign-in, and returns once the activity
     * finishes (success) or a toast appears (failure); the caller checks which of the two
     * happened.
     */
    private LoginActivity signIn(String account, String password) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // Both conditions are needed, because a refused sign-in shows a toast and leaves the
        // activity open.
        Platform.waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void startShowsTheSignInForm() {
        server = Platform.start(Platform.defaultSeed());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * The account is typed as Agent01 but saved as agent01, and the token that the server issues
     * maps to user id 1.
     */
    @Test
    public void signInOpensTheMainScreenOfTheAccount() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        LoginActivity activity = signIn("Agent01", "123456");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalvotec.indiamarket.ytmb.ui.MainActivity", main.getComponent().getClassName());
        // The default is true, so a missing extra also fails this check; false marks a sign-in
        // made by hand.
        assertFalse(main.getBooleanExtra("is_auto_login", true));
        User stored = new com.google.gson.Gson().fromJson(SPUtil.getString("auto_login_key", ""), User.class);
        assertEquals("agent01", stored.UserAccount);
        assertEquals("e14fcd72fc01736928c70c08a0328de5", stored.password); // the md5 that silent login sends, not the password
        // The local user database holds the same hash as the saved login; only its first entry is
        // checked.
        assertEquals(stored.password, UserDatabase.getInstance(activity).getUsers().get(0).password);
        // The token is kept both in the "key_token" preference and in User.sToken, and the two
        // must match.
        assertEquals(SPUtil.getString("key_token", ""), User.sToken);
        assertEquals(Integer.valueOf(1), server.userIdForToken(User.sToken));
    }

    @Test
    public void deviceAccountsOpenTheGuardianOrVehicleScreen() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        Intent guardian = shadowOf(signIn("868120300000001", "123456")).getNextStartedActivity();
        assertEquals("cn.zalvotec.shouhu.ui.ShouHuMainActivity", guardian.getComponent().getClassName());
        // Without clearing, the second LoginActivity would find the saved login from the first
        // sign-in and move on at once instead of showing the form.
        SPUtil.putString("auto_login_key", "");
        Intent vehicle = shadowOf(signIn("868120300000002", "123456")).getNextStartedActivity();
        assertEquals("cn.zalvotec.qiweishi.ui.QiweishiMainActivity", vehicle.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsTheFormAndShowsTheServerMessage() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        LoginActivity activity = signIn("agent01", "bad");
        assertFalse(activity.isFinishing());
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtil.getString("auto_login_key", ""));
    }

    /**
     * With a saved login, LoginActivity finishes during setup with no click and no waiting, and
     * starts MainActivity with is_auto_login set; the default here is false, so a missing extra
     * fails the check.
     */
    @Test
    public void storedLoginOpensTheMainScreenAtOnce() {
        server = Platform.start(Platform.defaultSeed());
        SPUtil.putString("auto_login_key", "{\"UserAccount\":\"user01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"AccountType\":2}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalvotec.indiamarket.ytmb.ui.MainActivity", main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("is_auto_login", false));
    }
}
