/*
 * Thin static wrappers over android.util.Log that log every message under one fixed tag. Each
 * method passes the message through String.valueOf, so a null message is logged as the text
 * "null".
 */
package cn.zalvotec.base.utils;

import android.util.Log;

/**
 * 日志工具，统一 TAG；消息可以为 null（例如 throwable.getMessage()）。
 */
public class LogUtil {
    private static final String TAG = "zalvotec";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
