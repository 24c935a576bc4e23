// Stand-in for the Baidu navigation SDK's voice (no voice here): keeps the key and the listeners it is given.
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Handler;

public class IBNTTSManager {

    public interface IOnTTSPlayStateChangedListener {
        void onPlayStart();

        void onPlayEnd(String speechId);

        void onPlayError(int code, String message);
    }

    private String appId;
    private IOnTTSPlayStateChangedListener listener;
    private Handler handler;

    public void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId) {
        this.appId = appId;
    }

    public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
        this.listener = listener;
    }

    public void setOnTTSStateChangedHandler(Handler handler) {
        this.handler = handler;
    }
}
