/*
 * Keeps one process-wide SharedPreferences on the "config" file, set by init, behind typed get/put
 * pairs. Reads take a default and writes are applied asynchronously. Every accessor checks the
 * shared sSp field first. A second init call replaces the instance.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，不需要 Context 参数。
 * 文件名 "config"，MODE_PRIVATE；Application 启动时调用 {@link #init(Context)}。
 * 未初始化时读取返回默认值，写入被忽略。
 */
public class SPUtil {
    private static final String FILE_NAME = "config";
    private static SharedPreferences sSp;

    private SPUtil() {
    }

    /** 用应用 Context 打开 "config"，在 Application.onCreate 中调用 */
    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        // The application context is preferred so the static field does not keep an Activity
        // alive.
        sSp = (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null after logging when init has not run; every put method checks for that null
     * before writing.
     */
    private static SharedPreferences.Editor edit() {
        if (sSp == null) {
            LogUtil.e("SPUtil used before init(Context)");
            return null;
        }
        return sSp.edit();
    }

    public static String getString(String key, String defValue) {
        return sSp == null ? defValue : sSp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor e = edit();
        // apply updates memory at once and disk in the background, so a following get sees the
        // value even before it is persisted.
        if (e != null) e.putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        // SharedPreferences throws ClassCastException for a key stored with another type; the
        // default is used only when the key is missing.
        return sSp == null ? defValue : sSp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sSp == null ? defValue : sSp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sSp == null ? defValue : sSp.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor e = edit();
        if (e != null) e.putLong(key, value).apply();
    }
}
