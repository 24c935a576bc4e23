/*
 * Holds the server base URL and the application context shared by all requests.
 */
package cn.zalvotec.base.network;

import android.content.Context;

/**
 * 网络请求的基础配置：服务器地址。SP qipa_url 可以把应用指向另一台服务器。
 */
public class RequestT {
    public static final String DEFAULT_URL = "http://webapi-cn.device-platform.example/";
    public static String sBaseUrl = DEFAULT_URL;
    protected static Context sContext;

    public static void init(String baseUrl, Context context) {
        if (baseUrl != null && !baseUrl.isEmpty()) {
            // A trailing slash is added when missing, so a value ending in api becomes api/. A
            // null or empty value keeps the current URL.
            sBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        }
        if (context != null) {
            // Keeps the application context instead of the one passed in, so a passed Activity is
            // not held.
            sContext = context.getApplicationContext();
        }
    }
}
