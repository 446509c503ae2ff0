/*
 * Polls the SNS service for hotspots on a background thread and posts the first hotspot of each
 * non-empty result to ReceiveHandler as message 1. The first start creates the thread; later
 * starts and onDestroy call notifyAll on it to cut its long wait short, and onDestroy also sets
 * stopped so the loop exits. Any Throwable is logged and stops the service.
 */
package com.norsato.background;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.norsato.DataSource;
import com.norsato.sns.Hotspot;
import com.norsato.sns.SnsService;
import com.norsato.util.StringUtils;
import com.norsato.zuoche.ZuocheApplication;

import java.util.List;

public class ReceiveService extends Service {
    private DataSource dataSource;

    private Handler handler = new ReceiveHandler(this);

    /**
     * Volatile because onDestroy sets it on the main thread while the poll thread reads it.
     */
    private volatile boolean stopped;

    private HotspotPollThread pollThread;

    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        ZuocheApplication application = (ZuocheApplication) getApplication();
        dataSource = application.getDataSource();
        notificationManager = (NotificationManager) application
                .getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pollThread == null) {
            pollThread = new HotspotPollThread();
            pollThread.start();
        } else {
            // The thread waits on its own monitor, so notifying pollThread wakes it for an
            // immediate poll.
            synchronized (pollThread) {
                pollThread.notifyAll();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
        if (pollThread != null) {
            synchronized (pollThread) {
                pollThread.notifyAll();
            }
        }
    }

    private final class HotspotPollThread extends Thread {
        private ReceiveService service;

        HotspotPollThread() {
            super();
            service = ReceiveService.this;
        }

        @Override
        public final void run() {
            try {
                int count = 0;
                while (!service.stopped) {
                    SnsService sns = (SnsService) service.dataSource
                            .getService(SnsService.class);
                    // The service may not be registered yet, so the loop retries every 10 seconds,
                    // checking stopped each time.
                    if (sns == null) {
                        SystemClock.sleep(10 * 1000);
                        continue;
                    }
                    List<?> entries = sns.pullHotspots();
                    // Checked again after the pull so that nothing is posted once the service is
                    // destroyed.
                    if (service.stopped) {
                        return;
                    }
                    if (!StringUtils.isEmpty(entries)) {
                        Hotspot hotspot = (Hotspot) entries.get(0);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = hotspot;
                        service.handler.sendMessage(message);

                        // While more than one entry comes back, the loop polls again after 3
                        // seconds, for at most nine quick repeats (count 1 to 9) before it falls
                        // back to the long wait.
                        if (entries.size() > 1) {
                            if (++count < 10) {
                                SystemClock.sleep(3000);
                                continue;
                            }
                        }
                    }
                    synchronized (this) {
                        // Waits up to two hours (7,200,000 ms) or until notified; the quick-repeat
                        // count restarts after each wait.
                        wait((2 * 60) * 60 * 1000);
                    }
                    count = 0;
                }
            } catch (Throwable e) {
                ZuocheApplication.LOG.error(e.toString(), e);
                ReceiveService.this.stopSelf();
            }
        }
    }
}
