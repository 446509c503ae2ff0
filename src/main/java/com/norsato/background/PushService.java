/*
 * Runs the message push loop. onCreate looks up settings, the user manager and the message store
 * from the app data store, attaches the current user and registers seeMsgReceiver for
 * filter_see_msg broadcasts. onStartCommand records whether pushing is enabled and starts one
 * PollThread the first time. The poll thread, PushHandler and the receiver share the
 * package-visible fields here. onDestroy marks destroyed, drops the handler, unregisters the
 * receiver and releases the wake lock.
 */
package com.norsato.background;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.impl.UserManager;

import common.logging.Logger;
import common.logging.LoggerFactory;

import java.util.Random;

/**
 * 消息推送服务
 */
public class PushService extends Service {
	public static final Logger LOG = LoggerFactory
			.getLogger(PushService.class);
	AppDataManager app;
	MessageServiceImpl messageStore;
	Thread pollThread;
	Handler handler = new PushHandler(this);
	CityVisibility systemSettings;
	UserManager userManager;
	NotificationManager notificationManager;
	private ZuocheUser currentUser;
	boolean destroyed = false;
	boolean pushing = false;
	boolean wakeLockHeld = false;
	Random random = new Random();
	android.os.PowerManager.WakeLock wakeLock;
	boolean enabled;
	PowerManager powerManager;
	BroadcastReceiver seeMsgReceiver = new SeeMsgReceiver(this);

	public void onCreate() {
		super.onCreate();
		ZuocheApplication application = (ZuocheApplication) this
				.getApplication();
		this.app = application.getDataStore();
		this.systemSettings = (CityVisibility) this.app
				.getService(SystemProvider.class);
		this.userManager = (UserManager) this.app
				.getService(UserService.class);
		this.notificationManager = (NotificationManager) application
				.getSystemService(NOTIFICATION_SERVICE);
		this.currentUser = this.systemSettings
				.getCurrentUser();
		ZuocheUser.attach(this.currentUser, this.app, this.systemSettings);
		this.messageStore = (MessageServiceImpl) (this.app
				.getService(MessageMarker.class));
		this
				.registerReceiver(this.seeMsgReceiver, new IntentFilter(
						"filter_see_msg"));
		this.powerManager = (PowerManager) this
				.getSystemService(POWER_SERVICE);
	}

	/**
	 * True only for a non-null message whose key id resolves to an object in the data store.
	 */
	boolean hasMessage(PushMessage message) {
		return message != null && this.app.getObject(message.getKey().getId()) != null;
	}

	public int onStartCommand(Intent intent, int arg1, int arg2) {
		// A null intent disables pushing; otherwise the option extra decides, and pushing is
		// enabled when the extra is absent.
		if (intent == null) {
			this.enabled = false;
		} else {
			this.enabled = intent.getBooleanExtra("option", true);
		}
		// Only the first start creates the poll thread; later starts just update enabled.
		if (this.pollThread == null) {
			this.pollThread = new PollThread(this, "PollThread");
			this.pollThread.start();
		}
		return super.onStartCommand(intent, arg1, arg2);
	}

	public void onDestroy() {
		super.onDestroy();
		this.destroyed = true;
		this.handler = null;
		this.unregisterReceiver(this.seeMsgReceiver);
		this.releaseWakeLock();
	}

	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Lazily creates a partial lock, which keeps the CPU running, with ON_AFTER_RELEASE, and then
	 * reuses it. The method is synchronized so two threads cannot create two locks.
	 */
	final synchronized android.os.PowerManager.WakeLock acquireWakeLock() {
		if (this.wakeLock == null) {
			this.wakeLock = this.powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					this.getClass().getName());
		}
		return this.wakeLock;
	}

	boolean isScreenOn() {
		return this.powerManager != null && this.powerManager.isScreenOn();
	}

	void holdWakeLock() {
		this.wakeLock = this.acquireWakeLock();
		// wakeLockHeld keeps repeated calls from acquiring the reference-counted lock more than
		// once.
		if (this.wakeLock != null && !this.wakeLockHeld) {
			this.wakeLock.acquire();
			this.wakeLockHeld = true;
		}
	}

	final void releaseWakeLock() {
		// Releases only a held lock and clears the flag so holdWakeLock can acquire it again.
		if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
			this.wakeLockHeld = false;
			this.wakeLock.release();
		}
	}

}
