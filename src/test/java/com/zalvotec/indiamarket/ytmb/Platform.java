package com.zalvotec.indiamarket.ytmb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.ComponentUser;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/** Starts the stand-in platform with a test's own seed and points the app at it (SP qipa_url). */
public final class Platform {

    private Platform() {
    }

    public static PlatformServer start(String seedJson) {
        PlatformServer server = PlatformServer.start(seedJson);
        SPUtil.putString("qipa_url", server.url());
        RequestT.init(server.url(), RuntimeEnvironment.getApplication());
        ComponentUser.sUser = null;
        User.sToken = "";
        return server;
    }

    /** The shipped seed (stubs/server/seed.json). */
    public static String defaultSeed() {
        return PlatformServer.readSeed(new File("stubs/server/seed.json"));
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
