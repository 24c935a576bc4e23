/*
 * Keeps at most one repeating task on the main looper: restart cancels the previous task and posts
 * a fresh wrapper.
 */
package cn.zalvotec.base.base;

import android.os.Handler;
import android.os.Looper;

/**
 * 界面的轮询：在主线程立即并每隔 period 毫秒执行，重新开始时取消之前的
 */
class Polling {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;

    void restart(final Runnable runnable, final long period) {
        cancel();
        mTask = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // The identity check stops rescheduling once cancel or a newer restart has
                // replaced mTask, even if this run was already in progress.
                if (mTask == this) {
                    mHandler.postDelayed(this, period);
                }
            }
        };
        mHandler.post(mTask);
    }

    void cancel() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }
}
