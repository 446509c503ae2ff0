/*
 * Tracks a list of Awoke reminders against the device's position and fires alerts when one is
 * reached. onStartCommand adds or removes reminders by id and posts or cancels notification 1. A
 * timer ticks every second. Once the adaptive interval has passed since lastCheckTime, it either
 * runs checkAwokes on lastLocation or sends message 4 to the handler. checkAwokes drops reached
 * reminders, posts message 1 or 3, and recomputes the nearest distance and the next interval from
 * speed. startAlarm and stopAlerts drive vibration and sound, and stopAlerts ends the service once
 * no reminder is left.
 */
package com.norsato.background;

import app.cache.core.CodecUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.geo.GeoPoint;
import com.norsato.location.LocationFix;
import com.norsato.location.LocationProvider;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.Station;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.AwokeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AwokeService extends Service {

	/**
	 * Off/on durations in milliseconds for Vibrator.vibrate, starting with an off period;
	 * startAlarm repeats it from index 0 until cancelled.
	 */
	static final long[] vibratePattern = { 300, 100, 300, 100, 100, 100, 100,
			300, 100, 100, 100, 300, 100, 100, 100, 100, 300, 100, 100 };
	private ConnectivityManager connectivityManager;
	private NotificationManager notificationManager;
	private CityVisibility systemSettings;
	/**
	 * Distance in metres to the nearest reminder still outside the check radius, set by the last
	 * checkAwokes run; it stays Integer.MAX_VALUE until one is found, and is volatile because the
	 * timer thread reads it.
	 */
	volatile int nearestDistance = Integer.MAX_VALUE;
	private volatile Awoke nearestAwoke;
	LocationFix lastLocation;
	/**
	 * Pending reminders, edited by onStartCommand and checkAwokes; stopAlerts stops the service
	 * only when this list is empty.
	 */
	private ArrayList awokeList;
	float speed;
	private long lastLocatorRestart;
	private ZuocheApplication app;
	private LocationProvider locator;
	private final AwokeLocationListener listener = new AwokeLocationListener(this);
	android.os.PowerManager.WakeLock wakeLock;
	/**
	 * Milliseconds the timer waits after lastCheckTime before acting; checkAwokes recomputes it
	 * and onStartCommand caps it at 120000.
	 */
	private long interval;
	private Timer timer;
	/**
	 * Once true, the timer task cancels itself on its next tick and checkAwokes does nothing but
	 * cancel notification 1.
	 */
	private boolean stopped;
	/**
	 * Default only; onCreate replaces it with the value from settings.
	 */
	int alertRadius = 500;
	MediaPlayer mediaPlayer;
	Vibrator vibrator;
	static float alarmVolume = .4f;
	final Handler handler = new AwokeHandler(this);

	long lastCheckTime;
	boolean destroyed;

	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();
		app = (ZuocheApplication) this.getApplication();
		systemSettings = (CityVisibility) app
				.getDataStore().getService(SystemProvider.class);
		alertRadius = systemSettings.getAlertRadius();
		// The shared provider's options are its own (GPS first); adding the listener starts it.
		locator = ((ZuocheApplication) this.getApplication()).getLocationProvider();
		locator.addListener(listener);
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		connectivityManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		awokeList = new ArrayList();
		// Two minutes before the first check, counted from the lastCheckTime set below.
		interval = 120000;
		lastCheckTime = SystemClock.elapsedRealtime();
		timer = new Timer(this.getClass().getSimpleName());
		// Ticks every second starting now; a tick only does work once the interval has elapsed.
		timer.schedule(new AwokeCheckTask(), 0L, 1000L);
		powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
	}

	final class AwokeCheckTask extends TimerTask {
		public final void run() {
			if (stopped) {// 停止了任务，则退出
				this.cancel();
			} else {
				// Each field is read once into a local, so one tick works on a single snapshot
				// even if other threads change them meanwhile.
				long now = SystemClock.elapsedRealtime();
				long interval = AwokeService.this.interval;
				LocationFix location = AwokeService.this.lastLocation;
				long lastCheckTime = AwokeService.this.lastCheckTime;
				int distance = AwokeService.this.nearestDistance;
				long lastLocatorRestart = AwokeService.this.lastLocatorRestart;
				// Example: with interval 75000 and the last check 60000 ms ago the tick returns
				// here; a negative interval lets every tick through.
				if (now - lastCheckTime <= interval) {
					return;
				}
				// Within 800 m, a check at radius 800 can mark the nearest reminder as reached; if
				// one was removed, this tick ends.
				if ((distance < 800) && AwokeService.this.checkAwokes(location, 800)) {
					return;
				}
				NetworkInfo networkinfo = AwokeService.this.connectivityManager
						.getActiveNetworkInfo();
				boolean networkAvailable;
				if ((networkinfo != null) && (networkinfo.isAvailable())) {
					networkAvailable = true;
				} else {
					networkAvailable = false;
				}
				// With a network and no locator refresh since the last check, the handler gets
				// message 4 instead of a check being run now.
				if ((networkAvailable) && (lastCheckTime > lastLocatorRestart)) {
					handler.sendEmptyMessage(4);
				} else {
					// With a known nearest reminder, it checks at the nearest distance plus 10 m
					// when offline, or when the last refresh is over 15 s old and came after the
					// last check. Example: nearestDistance 1200 gives radius 1210, so that
					// reminder lands in the 800–1500 band of checkAwokes and is reported as
					// missed.
					if ((AwokeService.this.nearestAwoke != null)
							&& (!networkAvailable || (now - lastLocatorRestart > 15000)
									&& (lastCheckTime < lastLocatorRestart))) {
						AwokeService.this.checkAwokes(location, distance + 10);
						return;
					};
				}
			}
		}
	}

	/**
	 * Scheduled once on the timer after an arrival, holding the reached reminder and the point
	 * where it fired; run looks up the station entity by the reminder's code.
	 */
	final class AwokeTask extends TimerTask {
		private Awoke awoke;
		private GeoPoint location;

		public AwokeTask(Awoke awoke, GeoPoint location) {
			super();
			this.awoke = awoke;
			this.location = location;
		}

		public final void run() {
			Station s = (Station) app.getDataSource().getEntity(
					this.awoke.getCode());
			if (s == null) {
			}
			
		}
	}

	/**
	 * 开始震动，并在设置了铃声时循环播放提醒铃声
	 */
	void startAlarm(Awoke awoke) {
		// Vibration starts only when no vibrator is held, so repeated calls keep the running
		// pattern instead of restarting it; stopAlerts and onDestroy clear it.
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(vibratePattern, 0);
		}
		// The ringtone text (the remark a G1 reminder keeps) gates the sound; with it the bundled
		// R.raw.awoke always plays. Any earlier player is released first, so only one sound loops
		// at a time.
		if (awoke != null && !TextUtils.isEmpty(awoke.getRemark())) {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				{
					// The offset and length select the raw resource inside the package file; the
					// descriptor is closed once setDataSource has taken the file descriptor.
					AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.awoke);
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
					mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
							descriptor.getLength());
					descriptor.close();
					mediaPlayer.setVolume(alarmVolume, alarmVolume);
					// prepare is synchronous, so start runs on a ready player; looping keeps the
					// sound on until the player is released.
					mediaPlayer.prepare();
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}
			} catch (Exception e) {
				// A failure is only logged; the vibration started above keeps running.
				CodecUtil.log.error("无法初始化铃声：" + awoke.getRemark(), e);
			}
		}
	}

	/**
	 * Silences both alerts. The service ends only when no reminder remains, by setting stopped,
	 * detaching the location listener, cancelling the timer and calling stopSelf.
	 */
	public final void stopAlerts() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		if (this.awokeList.size() == 0) {
			stopped = true;
			if (locator != null)
				locator.removeListener(listener);
			if (timer != null)
				timer.cancel();
			stopSelf();
		}
	}

	boolean isScreenOn() {
		// False before onCreate has set powerManager.
		return this.powerManager != null && this.powerManager.isScreenOn();
	}

	/**
	 * Creates the screen-dim lock once, with ACQUIRE_CAUSES_WAKEUP so acquiring it turns the
	 * screen on, and acquires it on each call.
	 */
	@SuppressWarnings("deprecation")
	void holdWakeLock() {
		if (this.wakeLock == null) {
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP,
					this.getClass().getCanonicalName());
		}
		this.wakeLock = this.wakeLock;
		if (this.wakeLock != null) {
			this.wakeLock.acquire();
		}
	}

	final void releaseWakeLock() {
		// Releases only a held lock and then drops it, so the next holdWakeLock creates a new one.
		if (this.wakeLock != null && this.wakeLock.isHeld()) {
			this.wakeLock.release();
			this.wakeLock = null;
		}
	}

	PowerManager powerManager;

	/**
	 * Reads option (default 1 adds, 2 removes) and the unite_ids list, where a missing list counts
	 * as empty, and resolves each id to an Awoke through the data source. It is synchronized with
	 * checkAwokes, which also edits awokeList.
	 */
	public synchronized int onStartCommand(Intent intent, int something, int startId) {
		if (intent != null) {
			int option = intent.getIntExtra("option", 1);
			List uniteIds = intent.getStringArrayListExtra("unite_ids");
			if (uniteIds == null) {
				uniteIds = Collections.emptyList();
			}
			com.norsato.DataSource context = ((ZuocheApplication) this
					.getApplication()).getDataSource();
			for (Iterator it = uniteIds.iterator(); it.hasNext();) {
				Awoke awoke = (Awoke) context.getEntity((String) it.next());
				// Adds a reminder only when it is not already listed (indexOf uses equals), then
				// posts notification 1 opening AwokeActivity; each new reminder replaces that same
				// notification.
				if ((1 == option)
						&& (-1 == this.awokeList.indexOf(awoke))) {
					this.awokeList.add(awoke);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this,
							0,
							new Intent(this, AwokeActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = new Notification();
					notification.icon = R.drawable.app_icon;
					notification.tickerText = "您开启了下车提醒";
					notification.when = System.currentTimeMillis();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(this, "下车提醒", "您开启了下车提醒",
							contentIntent);
					this.notificationManager.notify(1, notification);
					continue;
				}
				// Any other option, or a reminder not in the list, is skipped; only an actual
				// removal is logged as AWOKE_CANCEL.
				if ((2 != option) || !this.awokeList.remove(awoke)) {
					continue;
				}
				StatLogger.onEvent(this, "AWOKE_CANCEL",
						awoke.getCode());
			}
			// With no reminder left, notification 1 is cleared and the locator is not refreshed.
			if (this.awokeList.size() == 0) {
				this.notificationManager.cancel(1);
				return super.onStartCommand(intent, something, startId);
			}
			// Refreshing stamps lastLocatorRestart, and capping the wait at two minutes keeps new
			// reminders from waiting on a long interval.
			this.restartLocator();
			this.interval = (this.interval > 120000 ? 120000 : this.interval);
			return super.onStartCommand(intent, something, startId);
		}
		return super.onStartCommand(intent, something, startId);
	}

	final void restartLocator() {
		this.locator.refresh();
		this.lastLocatorRestart = SystemClock.elapsedRealtime();
	}

	/**
	 * Compares each pending reminder with the given fix and returns true if any was removed. The
	 * fix must equal lastLocation; otherwise the call only cancels notification 1.
	 */
	final synchronized boolean checkAwokes(LocationFix location, int radius) {
		if (!this.stopped) {
			if ((!location.equals(this.lastLocation))
					|| (this.awokeList.size() == 0)) {
				this.notificationManager.cancel(1);
				return false;
			}
			int temp = -1;
			int temp_ = 2147483647;
			Awoke nearest = null;
			// Walks backwards so remove(i) never shifts an entry not yet visited.
			for (int i = this.awokeList.size() - 1; i >= 0; --i) {
				Awoke awoke = (Awoke) this.awokeList.get(i);
				GeoPoint gpsPoint = awoke
						.getLocation();
				// 计算两点间距离
				float[] floatResult = new float[1];
				Location.distanceBetween(location.latitude,
						location.longitude, gpsPoint.getLatitude(),
						gpsPoint.getLongitude(), floatResult);
				// Inside the radius, a radius up to 800 means arrival (message 1, AWOKE_SUCCESS,
				// complete). A radius from 800 to 1500 means the stop was missed (message 3,
				// AWOKE_FAIL). A larger radius leaves the reminder in place.
				if (radius >= floatResult[0]) {
					if (radius <= 800) {
						this.awokeList.remove(i);
						awoke.stop();
						// 更新awoke
						awoke.complete();
						awoke.flush();
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = (int) floatResult[0];
						msg.obj = awoke;
						handler.sendMessage(msg);
						StatLogger.onEvent(this,
								"AWOKE_SUCCESS", awoke.getCode());
						if ((!TextUtils
								.isEmpty(awoke.getCode()))) {
							timer.schedule(
									new AwokeTask(awoke, GeoPoint
											.fromLocation(location)), 0L);
						}
						temp = i;
					} else if (radius <= (1500)) {
						this.awokeList.remove(i);
						awoke.stop();
						awoke.flush();
						Message msg = new Message();
						msg.what = 3;
						msg.arg1 = (int) floatResult[0];
						msg.obj = awoke;
						handler.sendMessage(msg);
						StatLogger.onEvent(this, "AWOKE_FAIL", awoke.getCode());
						temp = i;
					}

				} else if (floatResult[0] < temp_) {
					temp_ = (int) floatResult[0];
					nearest = awoke;
				}

			}
			this.nearestAwoke = nearest;
			this.nearestDistance = temp_;
			// The next wait is the time to cover the gap to the alert radius at a speed of at
			// least 20. Example: nearest 2000, alertRadius 500, speed 10 gives 1500/20 = 75, so
			// 75000 ms; a nearest inside the alert radius gives a negative wait, and the next tick
			// checks again.
			float minSpeed = speed > 20 ? speed : 20;
			this.interval = (long) ((temp_ - alertRadius) / minSpeed) * 1000;
			return -1 == temp ? false : true;
		} else {
			this.notificationManager.cancel(1);
			return false;
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	@SuppressWarnings("deprecation")
	public void onDestroy() {
		// stopped is set before teardown so a timer tick or check already running stops acting.
		this.destroyed = true;
		this.stopped = true;
		if (timer != null)
			timer.cancel();
		if (locator != null)
			locator.removeListener(listener);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
			this.wakeLock.release();
		}
		this.releaseWakeLock();
		super.onDestroy();
	}

	public IBinder onBind(Intent intent) {
		// Bound clients in this process get the service object itself through
		// LocalBinder.getService.
		return new LocalBinder();
	}

	public final class LocalBinder extends Binder {

		public final AwokeService getService() {
			return AwokeService.this;
		}
	}

}
