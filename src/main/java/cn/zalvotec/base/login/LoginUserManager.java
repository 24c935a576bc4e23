/*
 * Static registry of LoginUserListener objects. refreshLoginUser posts to the main looper, copies
 * the list under the class lock and calls each listener with the new user.
 */
package cn.zalvotec.base.login;

import android.os.Handler;
import android.os.Looper;

import cn.zalvotec.base.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户变化时通知已打开的界面
 */
public class LoginUserManager {

    public interface LoginUserListener {
        void refreshLoginUser(User user);
    }

    private static final List<LoginUserListener> sListeners = new ArrayList<>();

    public static synchronized void register(LoginUserListener listener) {
        // A duplicate registration is ignored, so each listener is called once per refresh.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregister(LoginUserListener listener) {
        sListeners.remove(listener);
    }

    /** 在主线程通知各界面 */
    public static void refreshLoginUser(final User user) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<LoginUserListener> listeners;
                synchronized (LoginUserManager.class) {
                    // Copying under the lock lets listeners register or unregister during the
                    // callback loop without breaking the iteration.
                    listeners = new ArrayList<>(sListeners);
                }
                for (LoginUserListener listener : listeners) {
                    listener.refreshLoginUser(user);
                }
            }
        });
    }
}
