/*
 * Shows short toasts from any thread, using an application context and a main-looper Handler
 * stored by init. show drops empty messages and calls made before init, then runs showNow on the
 * main thread. showNow cancels the previous toast kept in sToast, shows the new one and records
 * it. As a result, sToast is only read and written on the main thread.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 不需要 Context 的 Toast：Application 启动时调用 {@link #init(Context)}。
 * 可以在任意线程调用，不在主线程时通过主线程 Handler 转发；新的提示会取消还在显示的上一个。
 * 空消息不显示。
 */
public class ToastHelper {
    private static Context sContext;
    private static Handler sHandler;
    private static Toast sToast;

    private ToastHelper() {
    }

    /** 保存应用 Context，在 Application.onCreate 中调用 */
    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        // The Handler is bound to the main looper so that posts from worker threads run where
        // toasts are created.
        sHandler = new Handler(Looper.getMainLooper());
    }

    /** 默认位置的短提示 */
    public static void showToast(String msg) {
        show(msg, false, 0);
    }

    /** 屏幕正中的短提示 */
    public static void showToastCenter(String msg) {
        show(msg, true, 0);
    }

    /** 默认位置再竖直偏移 yOffset 像素的短提示 */
    public static void showToastYOffset(String msg, int yOffset) {
        show(msg, false, yOffset);
    }

    private static void show(final String msg, final boolean center, final int yOffset) {
        if (TextUtils.isEmpty(msg)) return;
        if (sContext == null) {
            LogUtil.e("ToastHelper not initialised: " + msg);
            return;
        }
        // On the main thread the toast is shown synchronously. Other threads post it, so it
        // appears after whatever the main thread is currently doing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(msg, center, yOffset);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(msg, center, yOffset);
                }
            });
        }
    }

    private static void showNow(String msg, boolean center, int yOffset) {
        // Cancelling the previous toast keeps rapid calls from queueing up; the last message wins.
        if (sToast != null) sToast.cancel();
        Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else if (yOffset != 0) {
            // The default gravity and x offset are kept and only the y offset is increased; with a
            // default of 64px, yOffset 100 gives 164px. Centering ignores yOffset.
            toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset() + yOffset);
        }
        toast.show();
        // The toast is stored only after show, so the next call can cancel it.
        sToast = toast;
    }
}
