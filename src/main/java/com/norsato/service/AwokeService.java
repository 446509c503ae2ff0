/*
 * Runs the arrival alarm. onCreate looks up system services, registers a local receiver for four
 * awoke list actions, binds LocationService through AwokeConnection and schedules an
 * AwokeCheckRunnable on the app's task executor. AwokeHandler, held in handler, reads
 * powerManager, wakeLock and destroyed from this service and calls startAlarm for message 1;
 * stopAlarm ends the vibration and sound. Fields are package-private so the helper classes in this
 * package can share them, and the destroyed flag set in onDestroy makes the handler drop later
 * messages.
 */
package com.norsato.service;

import com.norsato.util.StringUtils;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import app.cache.core.CodecUtil;
import app.cache.core.TaskExecutor;
import location.LocationListener;

import com.norsato.R;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;

import common.logging.Logger;


import java.util.List;

public class AwokeService extends Service {

    public static final Logger LOG = ZuocheApplication.LOG;

    /**
     * Passed to Vibrator.vibrate with repeat index 0, so the whole on/off sequence loops from its
     * first entry until cancel is called.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{300, 100, 300, 100, 100, 100, 100, 300, 100, 100, 100, 300, 100, 100, 100, 100, 300, 100, 100};
    /**
     * Left and right gain applied to the MediaPlayer after start; 1.0f is full volume on the
     * player's 0 to 1 scale.
     */
    private static float volume = 1.0f;

    static {
        android.os.Process.myPid();
    }

    ZuocheApplication app;
    AppDataManager appComponent;
    Plannable awokeManager;
    List awokes;

    PowerManager powerManager;
    /**
     * Shared with AwokeHandler, which acquires it while the screen is off and releases and nulls
     * it on message 8; onDestroy also releases it if it is still held.
     */
    PowerManager.WakeLock wakeLock;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    LocalBroadcastManager localBroadcastManager;
    private boolean receiverRegistered = false;

    NotificationManager notificationManager;
    boolean destroyed;

    /**
     * 启动闹钟
     */
    final void startAlarm(Awoke awoke) {
        // A null awoke returns before anything is cancelled, so any ringing already in progress
        // keeps going.
        if (awoke == null) {
            return;
        }
        // Stops any pattern still running before the new one starts.
        if (vibrator != null) {
            vibrator.cancel();
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_PATTERN, 0);
        // The vibration is already running at this point, so a failure loading or playing the
        // sound loses only the sound, and the failure is logged.
        try {
            // Releasing the earlier player before the field is replaced stops a previous ringtone
            // from looping on with no reference left to stop it.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (awoke.isVoiceOn()) {
                AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.awoke);
                mediaPlayer = new MediaPlayer();
                // Keeps the CPU awake while the raw awoke sound plays; the descriptor is closed
                // once setDataSource has taken its offset and length.
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();

                // The player must be prepared before setLooping and start; the synchronous call
                // works here because the sound is a local raw resource.
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            CodecUtil.log.debug("无法初始化铃声");
        }
    }

    /**
     * 停止闹钟
     */
    public void stopAlarm() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 是否有已开启的闹钟
     */
    boolean hasOpenedAwoke() {
        // Returns true at the first non-null awoke that isOpened, scanning listUncreatedAwokes; a
        // list that StringUtils.isEmpty rejects gives false. The cast requires awokeManager to be
        // a TrafficRepository.
        List list = ((TrafficRepository) awokeManager).listUncreatedAwokes();
        if (!StringUtils.isEmpty(list)) {
            for (Awoke awoke : (List<Awoke>) list) {
                if (awoke != null && awoke.isOpened()) {
                    return true;
                }
            }
        }
        return false;
    }

    public PowerManager.WakeLock getWakeLock() {
        // Created once and then reused; these flags make acquire turn the screen on, dimmed.
        // powerManager must already be set by onCreate.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, AwokeService.class.getCanonicalName());
        }
        return wakeLock;
    }

    public IBinder onBind(Intent intent) {
        // Each bind gets a new AwokeBinder that wraps this service.
        return new AwokeBinder(this);
    }

    public void onCreate() {
        super.onCreate();
        app = (ZuocheApplication) getApplication();
        appComponent = app.getDataStore();
        localBroadcastManager = LocalBroadcastManager.getInstance(app);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Must be set before any handler message arrives, because AwokeHandler reads powerManager
        // to test whether the screen is on.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        awokeManager = (Plannable) appComponent.getService(Plannable.class);
        // The flag keeps the receiver from being registered twice and lets onDestroy unregister
        // only what was registered.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("add_awokes_list");
            filter.addAction("delete_awokes_list");
            filter.addAction("add_awoke");
            filter.addAction("delete_awoke");
            localBroadcastManager.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
        // Binding is asynchronous: locationService stays null until
        // AwokeConnection.onServiceConnected runs, so callers of getLocationService must handle
        // null.
        bindService(new Intent(this, LocationService.class), serviceConnection, BIND_AUTO_CREATE);
        locationListener = new AwokeCheckRunnable(this);
        ((TaskExecutor) appComponent.getTaskScheduler()).schedule(locationListener, 0, 5000, 60000);
    }

    protected boolean bound;
    protected LocationService locationService;
    ServiceConnection serviceConnection = new AwokeConnection(this);

    public LocationService getLocationService() {
        return locationService;
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new AwokeHandler(this);
    private AwokeCheckRunnable locationListener;

    public void onDestroy() {
        // The listener is removed before unbinding so that LocationService stops delivering fixes
        // to awokeListener. If the connection never completed, nothing is unbound.
        if (bound && locationService != null) {
            locationService.removeListener(awokeListener);
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            bound = false;
        }

        // AwokeHandler checks this flag first, so any message still queued, including the delayed
        // message 8, is dropped from here on.
        destroyed = true;

        stopAlarm();

        // Releases the lock AwokeHandler may have taken, without waiting for its five-minute
        // release message.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        if (receiverRegistered) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    public boolean isDestory() {
        return destroyed;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    private BroadcastReceiver receiver = new AwokeReceiver(this);
    LocationListener awokeListener = new AwokeLocationListener(this);

}
