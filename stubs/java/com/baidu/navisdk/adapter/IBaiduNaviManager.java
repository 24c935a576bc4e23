// Stand-in for the Baidu navigation SDK's engine (no navigation engine runs here): init always passes the
// key check and succeeds, answering on the main thread as the SDK does.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IBaiduNaviManager {

    public interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed(int errCode);
    }

    private volatile boolean inited;

    public void init(Activity activity, String sdcardRootPath, String appFolderName, final INaviInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.initStart();
            listener.onAuthResult(0, "");
            inited = true;
            listener.initSuccess();
        });
    }

    public boolean isInited() {
        return inited;
    }
}
