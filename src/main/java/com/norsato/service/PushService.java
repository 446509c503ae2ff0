/*
 * Runs push message handling as a started service. The first onStartCommand creates and starts one
 * PushMessageThread, and every start also runs a PushInitTask. getWakeLock creates a partial wake
 * lock with ON_AFTER_RELEASE once; the static heartbeat helpers acquire and release it through
 * acquireWakeLock and releaseWakeLock, and wakeLockHeld records whether this service holds it.
 * Received messages reach ReadMessageTask through showPushMessage unless pushDisabled is set.
 */
package com.norsato.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.user.UserService;

import common.logging.Logger;

@SuppressLint("HandlerLeak")
public class PushService extends Service {

    public static final Logger LOG = ZuocheApplication.LOG;

    ZuocheApplication app;
    AppDataManager appComponent;
    SystemProvider systemService;
    MessageMarker messageService;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    LocalBroadcastManager localBroadcastManager;
    NotificationManager notificationManager;

    /**
     * Synchronized lazy creation, so every call returns the same lock; powerManager must already
     * be set by onCreate.
     */
    public synchronized PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        }
        return wakeLock;
    }

    void acquireWakeLock() {
        wakeLock = getWakeLock();
        // wakeLockHeld stops repeated heartbeats from acquiring the reference-counted lock more
        // than once, so a single release frees it.
        if (wakeLock != null && !wakeLockHeld) {
            wakeLock.acquire();
            wakeLockHeld = true;
        }
    }

    /** A heartbeat keeps the CPU on for a minute after a message came in. */
    static void sendHeartbeat(PushService service) {
        service.acquireWakeLock();
    }

    static void checkHeartbeatTimeout(PushService service) {
        service.releaseWakeLock();
    }

    static boolean isHeartbeatRunning(PushService service) {
        return service.wakeLockHeld;
    }

    /**
     * Tests isHeld rather than the flag, so a call made while no acquire is in effect does
     * nothing.
     */
    void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLockHeld = false;
            wakeLock.release();
        }
    }

    /**
     * Returns false while powerManager is unset. isInteractive is used from API 20 and isScreenOn
     * before that.
     */
    boolean isScreenInteractive() {
        if (powerManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    /**
     * 推送未被禁用时处理收到的消息
     */
    void showPushMessage(PushMessage message) {
        if (!pushDisabled) {
            new ReadMessageTask(this, message).execute(new Void[0]);
        }
    }

    public void onCreate() {
        super.onCreate();
        app = (ZuocheApplication) this.getApplication();
        appComponent = app.getDataStore();
        systemService = (SystemProvider) appComponent.getService(SystemProvider.class);
        UserService userService = (UserService) appComponent.getService(UserService.class);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        messageService = (MessageMarker) appComponent.getService(MessageMarker.class);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Binding is not supported; the service is used only through start commands.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
    Thread pollThread;

    public void onDestroy() {
        super.onDestroy();
        // The lock is released here and wakeLockHeld is cleared together with it.
        destroyed = true;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLockHeld = false;
            wakeLock.release();
        }
    }

    boolean destroyed = false;

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The poll thread is created once per service instance. Later start commands reuse it but
        // still run a fresh PushInitTask.
        if (pollThread == null) {
            pollThread = new PushMessageThread(this, "PollThread");
            pollThread.start();
        }
        new PushInitTask(this).execute(new String[0]);
        return super.onStartCommand(intent, flags, startId);
    }

    boolean wakeLockHeld = false;
    boolean pushDisabled = false;

    Handler messageHandler = new PushHeartbeatHandler(this);
    Handler pollHandler = new PushNotifyHandler(this);

}
