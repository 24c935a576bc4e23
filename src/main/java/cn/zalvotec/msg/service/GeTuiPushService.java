/*
 * Empty Android service that hosts the push SDK, asks the system to restart it after it is killed,
 * and refuses binding by returning null.
 */
package cn.zalvotec.msg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务进程的载体，由 PushManager.initialize 启动，推送 SDK 在其中运行
 */
public class GeTuiPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
