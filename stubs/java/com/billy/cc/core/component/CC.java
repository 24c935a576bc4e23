// Stand-in for the CC component-call library (com.billy.cc), written for this project.
// Only the members this app uses are provided.
package com.billy.cc.core.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One call to a named component. Build it with {@link #obtainBuilder(String)}, then run it once
 * with {@link #call()} or one of the callAsync variants.
 */
public class CC {
    private static final long MAIN_THREAD_CALL_TIMEOUT = 1000;
    private static final long DEFAULT_CALL_TIMEOUT = 10000;
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> PENDING = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(daemonThreads("CC-worker"));
    private static final ScheduledExecutorService TIMER =
            Executors.newSingleThreadScheduledExecutor(daemonThreads("CC-timer"));
    private static volatile Application application;

    private final String componentName;
    private final String actionName;
    private final Map<String, Object> params;
    private final Context context;
    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;
    private final long timeout; // 0 = not set
    private final String callId;
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean finished = new AtomicBoolean();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile CCResult result;
    private volatile IComponentCallback callback;
    private volatile boolean callbackOnMainThread;

    private CC(Builder b) {
        componentName = b.componentName;
        actionName = b.actionName;
        params = Collections.unmodifiableMap(new LinkedHashMap<>(b.params));
        context = b.context;
        activityRef = b.activity == null ? null : new WeakReference<>(b.activity);
        fragmentRef = b.fragment == null ? null : new WeakReference<>(b.fragment);
        timeout = b.timeout;
        callId = "cc-" + SEQUENCE.incrementAndGet();
    }

    public static void init(Application app) { application = app; }
    public static Builder obtainBuilder(String componentName) { return new Builder(componentName); }

    /** Registers a component under its name, replacing any earlier one of the same name. */
    public static void registerComponent(IComponent component) {
        if (component != null && component.getName() != null) {
            COMPONENTS.put(component.getName(), component);
        }
    }

    /** Removes the component only if this same object is registered under its name. */
    public static void unregisterComponent(IComponent component) {
        if (component != null && component.getName() != null) {
            COMPONENTS.remove(component.getName(), component);
        }
    }

    /** Delivers the result of a pending call; ignored for an unknown or already answered callId. */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = callId == null ? null : PENDING.get(callId);
        if (cc != null) {
            cc.finish(result != null ? result : CCResult.error("null result"));
        }
    }

    /** Runs the call and blocks until its result arrives or the timeout passes. */
    public CCResult call() {
        boolean onMain = isMainThread();
        start(null, false, true);
        long wait = timeout > 0 ? timeout : (onMain ? MAIN_THREAD_CALL_TIMEOUT : DEFAULT_CALL_TIMEOUT);
        try {
            if (!done.await(wait, TimeUnit.MILLISECONDS)) {
                finish(CCResult.error("timeout"));
            }
            done.await(); // returns at once; covers a result delivered concurrently with the timeout
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            finish(CCResult.error("interrupted"));
        }
        return result;
    }

    public String callAsync() { return callAsync(null); }

    /** Runs the call in the background; the callback runs on the thread that delivers the result. */
    public String callAsync(IComponentCallback callback) {
        start(callback, false, false);
        return callId;
    }

    /** Runs the call in the background; the callback is posted to the main thread. */
    public String callAsyncCallbackOnMainThread(IComponentCallback callback) {
        start(callback, true, false);
        return callId;
    }

    private void start(IComponentCallback cb, boolean cbOnMain, boolean sync) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("CC " + callId + " has already been called");
        }
        callback = cb;
        callbackOnMainThread = cbOnMain;
        PENDING.put(callId, this);
        final IComponent component = componentName == null ? null : COMPONENTS.get(componentName);
        if (component == null) {
            finish(CCResult.error("no component named \"" + componentName + "\" is registered"));
            return;
        }
        if (!sync && timeout > 0) {
            TIMER.schedule(() -> finish(CCResult.error("timeout")), timeout, TimeUnit.MILLISECONDS);
        }
        Runnable task = () -> invoke(component);
        boolean runOnMain;
        try {
            runOnMain = component instanceof IMainThread
                    && Boolean.TRUE.equals(((IMainThread) component).shouldActionRunOnMainThread(actionName, this));
        } catch (Throwable t) {
            finish(CCResult.error(messageOf(t)));
            return;
        }
        if (runOnMain) {
            runOnMainThread(task);
        } else if (sync) {
            task.run();
        } else {
            EXECUTOR.execute(task);
        }
    }

    private void invoke(IComponent component) {
        try {
            if (!component.onCall(this)) {
                finish(CCResult.error("no result")); // ignored when the component already sent one
            }
        } catch (Throwable t) {
            finish(CCResult.error(messageOf(t)));
        }
    }

    /** Records the first result only, releases a waiting call() and runs the callback if any. */
    private void finish(CCResult ccResult) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        PENDING.remove(callId);
        result = ccResult;
        done.countDown();
        final IComponentCallback cb = callback;
        if (cb == null) {
            return;
        }
        Runnable deliver = () -> {
            if (!isCancelled()) {
                cb.onResult(this, result);
            }
        };
        if (callbackOnMainThread) {
            postToMainThread(deliver);
        } else {
            deliver.run();
        }
    }

    /** True when the Activity/Fragment given to cancelOnDestroyWith is gone. */
    private boolean isCancelled() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activityRef != null && (activity == null || activity.isFinishing() || activity.isDestroyed())) {
            return true;
        }
        Fragment fragment = fragmentRef == null ? null : fragmentRef.get();
        return fragmentRef != null && (fragment == null || !fragment.isAdded());
    }

    /** The context given with setContext, else the application passed to init(). */
    public Context getContext() { return context != null ? context : application; }
    public String getComponentName() { return componentName; }
    public String getActionName() { return actionName; }
    public String getCallId() { return callId; }

    /** Read-only view of the parameters. */
    public Map<String, Object> getParams() { return params; }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) { return (T) params.get(key); }

    /** The parameter for key, or defaultValue when absent or null. */
    public <T> T getParamItem(String key, T defaultValue) {
        T value = getParamItem(key);
        return value != null ? value : defaultValue;
    }

    private static boolean isMainThread() {
        Looper main = Looper.getMainLooper();
        return main != null && main == Looper.myLooper();
    }

    private static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            postToMainThread(task);
        }
    }

    /** Posts to the main looper; runs the task directly when there is no main looper (plain JVM). */
    private static void postToMainThread(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            task.run();
        } else {
            new Handler(main).post(task);
        }
    }

    private static String messageOf(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    private static ThreadFactory daemonThreads(final String prefix) {
        final AtomicLong count = new AtomicLong();
        return r -> {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private final Map<String, Object> params = new LinkedHashMap<>();
        private Context context;
        private Activity activity;
        private Fragment fragment;
        private long timeout;

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) { this.actionName = actionName; return this; }
        public Builder addParam(String key, Object value) { params.put(key, value); return this; }
        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder cancelOnDestroyWith(Activity activity) { this.activity = activity; return this; }
        public Builder cancelOnDestroyWith(Fragment fragment) { this.fragment = fragment; return this; }

        /** Timeout in milliseconds; 0 or less means "not set". */
        public Builder setTimeout(long millis) { this.timeout = millis; return this; }

        public CC build() { return new CC(this); }
    }
}
