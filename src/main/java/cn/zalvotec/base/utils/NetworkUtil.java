/*
 * Reports whether the device has a connected active network, and leans toward true whenever that
 * state cannot be determined.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * 当前是否有可用的网络连接。没有 ConnectivityManager 或缺少 ACCESS_NETWORK_STATE 权限时
     * 按有网处理，避免误报"无网络"。
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetwork(Context context) {
        // A null context also counts as online, in line with the other fallbacks.
        if (context == null) return true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the result is false. A network that exists but is not yet
            // connected also gives false.
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            LogUtil.e(e.getMessage());
            return true;
        }
    }
}
