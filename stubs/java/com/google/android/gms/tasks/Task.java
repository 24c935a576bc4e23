// Stand-in for Google Play services tasks (Task): the result of work done in the background; each
// listener is called on the main thread once the work has finished.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Task<T> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "gms-task");
        t.setDaemon(true);
        return t;
    });
    private final Future<T> future;

    private Task(Future<T> future) {
        this.future = future;
    }

    /** Runs the work in the background (used by the stand-in clients). */
    public static <T> Task<T> call(Callable<T> work) {
        return new Task<>(WORKER.submit(work));
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        WORKER.execute(() -> {
            try {
                final T result = future.get();
                post(() -> listener.onSuccess(result));
            } catch (Exception ignored) {
                // reported to failure listeners
            }
        });
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        WORKER.execute(() -> {
            try {
                future.get();
            } catch (java.util.concurrent.ExecutionException e) {
                final Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                post(() -> listener.onFailure(cause));
            } catch (InterruptedException e) {
                post(() -> listener.onFailure(e));
            }
        });
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
