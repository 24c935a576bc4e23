/*
 * Tests the main screen shell: which tabs each account type gets, the unread badge on the Messages
 * tab, leaving with two back presses, and the first-use tips. Each test starts the stub platform
 * with the default seed, signs in with SignedIn.main, and reads state through views and SPUtil
 * keys. The @After hook closes the screen and stops the server.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.Platform;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PlatformServer server;

    @After
    public void stop() {
        SignedIn.close();
        server.stop();
    }

    /**
     * Joins the custom labels of all tabs, each followed by a comma.
     */
    private static String titles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            sb.append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_menu_item)).getText()).append(',');
        }
        return sb.toString();
    }

    @Test
    public void agentGetsFourTabsAndTheUnreadBadge() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        // The stored count is read at sign-in; 120 shows as " 99+ ", capped and padded with
        // spaces.
        SPUtil.putInt("1new_alarm_count", 120);
        MainActivity activity = SignedIn.main("agent01");
        assertEquals("Home,Location,Messages,Mine,", titles(activity));
        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        TextView badge = tabs.getTabAt(2).getCustomView().findViewById(R.id.tv_new_msg);
        assertEquals(" 99+ ", badge.getText().toString());

        SPUtil.putInt("1new_alarm_count", 5);
        // The component call makes the badge re-read the stored count, so 5 shows as " 5 ".
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(" 5 ", badge.getText().toString());
        // Selecting Messages hides the badge, and a later count notice leaves it hidden.
        tabs.getTabAt(2).select();
        assertEquals(View.GONE, badge.getVisibility());
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void userGetsThreeTabsAndBackTwiceLeaves() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        MainActivity activity = SignedIn.main("user01");
        assertEquals("Location,Messages,Mine,", titles(activity));
        activity.onBackPressed();
        // The first back press only shows a toast.
        assertEquals("Press again to quit", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the finished screen kills the process, as ShadowProcess records.
        SignedIn.screen.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void firstUseTipsShowUntilSteppedThrough() throws Exception {
        server = Platform.start(Platform.defaultSeed());
        // an agent sees them on first selecting the Location tab
        MainActivity agent = SignedIn.main("agent01");
        View top = agent.findViewById(R.id.iv_tips_top), bottom = agent.findViewById(R.id.iv_tips_bottom);
        assertEquals(View.GONE, top.getVisibility());
        ((TabLayout) agent.findViewById(R.id.tl_tab)).getTabAt(1).select();
        // Selecting Location shows both tips; each tap then steps them: top only, then bottom
        // only, then none.
        assertEquals(View.VISIBLE + "," + View.VISIBLE, top.getVisibility() + "," + bottom.getVisibility());
        // three taps step them away
        top.performClick();
        assertEquals(View.VISIBLE + "," + View.GONE, top.getVisibility() + "," + bottom.getVisibility());
        top.performClick();
        assertEquals(View.GONE + "," + View.VISIBLE, top.getVisibility() + "," + bottom.getVisibility());
        bottom.performClick();
        assertEquals(View.GONE + "," + View.GONE, top.getVisibility() + "," + bottom.getVisibility());

        // a user sees them at once on the main screen, but not once they have been stepped through
        SPUtil.putString("auto_login_key", "");
        MainActivity user = SignedIn.main("user01");
        // After the agent stepped through the tips, the user sees none at sign-in.
        assertEquals(View.GONE, user.findViewById(R.id.iv_tips_top).getVisibility());
        // Setting tips_first_show back to true is what makes the user's main screen show the top
        // tip at once.
        SPUtil.putBoolean("tips_first_show", true);
        SPUtil.putString("auto_login_key", "");
        user = SignedIn.main("user01");
        assertEquals(View.VISIBLE, user.findViewById(R.id.iv_tips_top).getVisibility());
    }
}
