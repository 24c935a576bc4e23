/*
 * Android service that polls for alarms newer than the last one seen, for as long as it runs. A
 * main-thread Handler re-posts the polling task. Each run gets the user through CC, requests
 * alarms after mLastTime on a computation thread and handles the reply on the main thread. When
 * new alarms come back, mLastTime moves to the newest one and receive updates the counter, shows a
 * notification and calls the main screen.
 */
package cn.zalvotec.msg.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.remote.NewAlarmRequest;

import com.billy.cc.core.component.CC;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 代理商的告警轮询：启动时立即并每 30 秒查询上次之后的新告警
 */
public class AlarmPollingService extends Service {
    private static final long PERIOD = 30 * 1000;
    private static final String CHANNEL_ID = "msg_alarm";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 已收到的最新告警时间（UTC），首次为服务启动的时刻 */
    private String mLastTime;
    /**
     * The task reschedules itself right after sending a request, so the interval runs from send
     * time, not from when the reply arrives.
     */
    private final Runnable mPolling = new Runnable() {
        @Override
        public void run() {
            poll();
            mHandler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Seeded from the current clock, so alarms older than the service start are never fetched.
        mLastTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(System.currentTimeMillis()), "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from running parallel polling loops.
        mHandler.removeCallbacks(mPolling);
        mHandler.post(mPolling);
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // reseeds mLastTime at that moment.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops further rounds from being scheduled.
        mHandler.removeCallbacks(mPolling);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("CheckResult")
    private void poll() {
        final User user = CC.obtainBuilder("component_user").setActionName("user_get_user")
                .build().call().getDataItem("user_key_user");
        // With no user or a UserId of 0 this round is skipped, but the loop keeps going and tries
        // again next period.
        if (user == null || user.UserId == 0) return;
        NewAlarmRequest request = new NewAlarmRequest();
        request.addParams("UserId", user.UserId + "");
        request.addParams("StartTime", mLastTime);
        request.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.Code == 1 && model.Data != null && !model.Data.isEmpty()) {
                        // Treats the first alarm as the newest, which relies on the reply being
                        // ordered newest first.
                        mLastTime = model.Data.get(0).AlarmTime;
                        // Inside the lambda, this is still the service, because a lambda does not
                        // introduce its own this.
                        receive(this, user, model.Data);
                    }
                }, e -> LogUtil.e("告警轮询失败 " + e.getMessage()));
    }

    /**
     * 收到新告警（轮询和个推共用）：累加 "<UserId>new_alarm_count"，通知栏显示最新一条，通知主界面刷新角标
     */
    public static void receive(Context context, User user, List<Alarm> alarms) {
        String key = user.UserId + "new_alarm_count";
        // Adds the batch size to the per-user counter. For example, a stored 3 plus 2 new alarms
        // saves 5.
        SPUtil.putInt(key, SPUtil.getInt(key, 0) + alarms.size());
        // Only the newest alarm is shown. The list must not be empty, or get(0) throws.
        Alarm alarm = alarms.get(0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O on. Creating an existing id again keeps the
            // existing channel, so this may run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.msg_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // AlarmId serves as the notification id, so an alarm with a new id adds an entry and a
        // repeated id replaces the old one.
        manager.notify(alarm.AlarmId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(alarm.TerName)
                .setContentText(alarm.AlarmName)
                .setAutoCancel(true)
                .build());
        // The result of this call is not used.
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count")
                .build().call();
    }
}
