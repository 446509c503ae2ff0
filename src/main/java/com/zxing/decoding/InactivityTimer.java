/*
 * Keeps one pending task on a single daemon thread that finishes the activity, posted to its UI
 * thread, once the delay passes with no further onActivity call. The constructor arms it at once,
 * each onActivity replaces the pending task with a fresh one, and shutdown cancels it and stops
 * the thread, after which onActivity schedules nothing.
 */
package com.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left on.
 */
public final class InactivityTimer {

    static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final Activity activity;
    /**
     * Daemon, so a timer that is still pending never keeps the JVM from exiting.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "inactivity");
                    t.setDaemon(true);
                    return t;
                }
            });
    private ScheduledFuture<?> finishFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Starts the count again. */
    public void onActivity() {
        cancel();
        // A shut-down executor rejects new tasks, so after shutdown this check makes onActivity do
        // nothing instead of throwing.
        if (!executor.isShutdown()) {
            finishFuture = executor.schedule(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.finish();
                        }
                    });
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    private void cancel() {
        if (finishFuture != null) {
            finishFuture.cancel(true);
            finishFuture = null;
        }
    }

    public void shutdown() {
        cancel();
        executor.shutdownNow();
    }
}
