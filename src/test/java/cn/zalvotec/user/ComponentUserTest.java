/*
 * Exercises the component_user actions against a PlatformServer that each test starts from the
 * seed given by Platform.defaultSeed(). Most tests put a saved login under "auto_login_key", run
 * silent login through call(), and then check what the server maps the token to, what the action
 * returns, the stored preferences or the activity that was started. Platform.start has to run
 * before any action so that requests reach that server and the static user and token begin empty.
 * Servers are stopped in finally blocks, so a failed assertion still stops them.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentUserTest {

    /**
     * Saved login in the JSON form that silent login reads from "auto_login_key". Tests derive
     * variants with String.replace, for example swapping user01 for agent01 or the hash for
     * "changed".
     */
    private static final String STORED = "{\"UserAccount\":\"user01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\",\"AccountType\":2}";

    /**
     * Makes an asynchronous call whose callback runs on the main thread, then idles the main
     * looper through Platform.waitFor until that callback has stored a result, so callers get the
     * CCResult as if the call were synchronous; waitFor throws AssertionError after 20 s.
     */
    private static CCResult call(String action) throws Exception {
        // A null value means no answer yet; the lambda writes the result and the polling condition
        // reads it.
        final AtomicReference<CCResult> result = new AtomicReference<>();
        CC.obtainBuilder("component_user").setActionName(action).build()
                .callAsyncCallbackOnMainThread((cc, ccResult) -> result.set(ccResult));
        // The callback is posted to the main looper, so it only runs because waitFor idles that
        // looper on each round.
        Platform.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void silentLoginRefreshesTheStoredLogin() throws Exception {
        PlatformServer server = Platform.start(Platform.defaultSeed());
        try {
            SPUtil.putString("auto_login_key", STORED);
            assertTrue(call("user_login_without_interface_return").isSuccess());
            // Platform.start reset User.sToken to "", so a token that the server maps to user id 2
            // proves the action stored a newly issued one.
            assertEquals(Integer.valueOf(2), server.userIdForToken(User.sToken));
            User user = call("user_get_user").getDataItem("user_key_user");
            assertEquals("User One", user.UserName);
        } finally {
            server.stop();
        }
    }

    /**
     * The first server's User One record carries an ApiDomain that points at a second server;
     * after silent login the app must use that second server as its base URL, save it under
     * "qipa_url", and hold a token that it issued.
     */
    @Test
    public void silentLoginFollowsTheAccountsApiDomain() throws Exception {
        // Started without Platform.start, so the app is not pointed at it; only the server started
        // next becomes the initial base URL.
        PlatformServer home = PlatformServer.start(Platform.defaultSeed());
        // The replace puts ApiDomain right after the UserName field, so it only takes effect if
        // the seed contains exactly that text with one space after the colon.
        PlatformServer first = Platform.start(Platform.defaultSeed().replace(
                "\"UserName\": \"User One\"", "\"UserName\": \"User One\", \"ApiDomain\": \"" + home.url() + "\""));
        try {
            SPUtil.putString("auto_login_key", STORED);
            assertTrue(call("user_login_without_interface_return").isSuccess());
            assertEquals(home.url(), RequestT.sBaseUrl);
            assertEquals(home.url(), SPUtil.getString("qipa_url", ""));
            assertEquals(Integer.valueOf(2), home.userIdForToken(User.sToken));
        } finally {
            home.stop();
            first.stop();
        }
    }

    @Test
    public void silentLoginErrorsWithoutStoredLoginOrWhenRefused() throws Exception {
        PlatformServer server = Platform.start(Platform.defaultSeed());
        try {
            // Nothing has been saved under "auto_login_key" in this test, so silent login has no
            // credentials and must fail.
            assertFalse(call("user_login_without_interface_return").isSuccess());
            SPUtil.putString("auto_login_key", STORED.replace("e14fcd72fc01736928c70c08a0328de5", "changed"));
            CCResult refused = call("user_login_without_interface_return");
            assertFalse(refused.isSuccess());
            assertEquals("Wrong account or password", refused.getErrorMessage());
            // A refused login must also clear the saved login, not only report the server's
            // message.
            assertEquals("", SPUtil.getString("auto_login_key", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void loginUsersListsTheOtherAccounts() throws Exception {
        PlatformServer server = Platform.start(Platform.defaultSeed());
        try {
            SPUtil.putString("auto_login_key", STORED.replace("user01", "agent01"));
            assertTrue(call("user_login_without_interface_return").isSuccess());
            // Overwriting the saved login switches the account for the second silent login, so
            // both accounts have signed in on this device.
            SPUtil.putString("auto_login_key", STORED);
            assertTrue(call("user_login_without_interface_return").isSuccess());
            List<User> users = call("user_get_login_users").getDataItem("user_key_users");
            // Only the account that is not the current one (user01) is listed, which leaves one
            // entry.
            assertEquals(1, users.size());
            assertEquals("agent01", users.get(0).UserAccount);
            assertEquals("e14fcd72fc01736928c70c08a0328de5", users.get(0).password); // the md5, never the password itself
        } finally {
            server.stop();
        }
    }

    /**
     * No server is started here; user_open_login clears the saved login and starts LoginActivity
     * from the application.
     */
    @Test
    public void openLoginForgetsTheStoredLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.putString("auto_login_key", STORED);
        assertTrue(call("user_open_login").isSuccess());
        assertEquals("", SPUtil.getString("auto_login_key", ""));
        // The application's shadow is used because the activity was started from the application
        // context, not from an activity.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void mineShowsTheAccountAndSignsOut() throws Exception {
        final PlatformServer server = Platform.start(Platform.defaultSeed());
        try {
            SPUtil.putString("auto_login_key", STORED);
            assertTrue(call("user_login_without_interface_return").isSuccess());
            // Copied before logout, because logout empties User.sToken (checked below) and the
            // server lookup needs the old value.
            final String token = User.sToken;
            Fragment mine = CC.obtainBuilder("component_user").setActionName("user_get_main_fragment")
                    .build().call().getDataItem("user_key_main_fragment");
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // commitNow creates the fragment's view at once, so getView() is not null in the
            // lookups that follow.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
            assertEquals("user01", ((TextView) mine.getView().findViewById(R.id.tv_account)).getText().toString());

            mine.getView().findViewById(R.id.btn_logout).performClick();
            // The token disappears from the server only once the logout request has been handled
            // there.
            Platform.waitFor(() -> server.userIdForToken(token) == null);
            assertEquals("", SPUtil.getString("auto_login_key", ""));
            assertEquals("", User.sToken);
            assertTrue(host.isFinishing());
            Intent login = shadowOf(host).getNextStartedActivity();
            assertNotNull(login);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
