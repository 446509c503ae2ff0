/*
 * Application object that owns the app's shared helpers, each made on first request and then
 * reused: preferences, the data manager, the WeChat helper, the bitmap cache, the data source and
 * the location provider. The constructor installs the crash handler before onCreate runs, and
 * onCreate sets up the global image loader. The first getDataStore call also trims the old log and
 * starts the file logger with the manager's version.
 */
package com.norsato.zuoche;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.format.DateUtils;

import app.cache.core.CodecUtil;
import common.logging.Logger;
import common.logging.LoggerFactory;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norsato.ui.app.BitmapCache;
import com.norsato.ui.app.ToastHandler;
import com.norsato.wxapi.WXShareHelper;

import java.io.File;
import java.util.Calendar;

public class ZuocheApplication extends Application {
	public static final Logger LOG = LoggerFactory.getLogger(ZuocheApplication.class);
	SharedPreferences prefs;
	AppDataManager dataStore;
	WXShareHelper wxShareHelper;

	/**
	 * Field initializers run before the constructor body, so this handler already exists when it
	 * is installed as the default for every thread.
	 */
	private Thread.UncaughtExceptionHandler exceptionHandler = new CrashHandler(this);
	ToastHandler errorHandler = new ToastHandler(this);
	BitmapCache uiHelper;

	public ZuocheApplication() {
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
	}

	/**
	 * Deletes the log file on external storage at most once a day, keeping the last deletion time
	 * in preferences; it starts at 0, so the first check deletes. E.g. last deletion at T: a call
	 * at T+23h keeps the file, one at T+25h deletes it and stores T+25h. With storage unmounted or
	 * no file, the stored time is left as it was.
	 */
	public void cleanOldLog() {
		String folder = Environment.getExternalStorageDirectory() + File.separator + "com.example" + File.separator;
		folder = new StringBuilder().append(folder).append("zuoche").append(File.separator).toString();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String f = folder + "zuoche.log";
			File dir = new File(f);
			if (dir.exists()) {
				Calendar c = Calendar.getInstance();
				long lastTime = getPrefs().getLong("last_delete_logTime", 0);
				if ((c.getTimeInMillis() - lastTime) >= DateUtils.DAY_IN_MILLIS) {// 24h
					dir.delete();
					getPrefs().edit().putLong("last_delete_logTime", c.getTimeInMillis()).commit();
				}
			}
		}
	}

	public BitmapCache getUiHelper() {
		if (null != this.uiHelper)
			return this.uiHelper;
		else {
			uiHelper = BitmapCache.getInstance();
			return uiHelper;
		}
	}

	public String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Returns "none" when there is no active network or it is not available;
		// RequestErrorHandler logs this value with each error.
		return ((null != activeNetwork) && activeNetwork.isAvailable()) ? CodecUtil.toString(activeNetwork.getExtraInfo()) : "none";
	}

	public WXShareHelper getWxShareHelper() {
		if (wxShareHelper == null) {
			wxShareHelper = new WXShareHelper(this);
		}
		return wxShareHelper;
	}

	public SharedPreferences getPrefs() {
		if (prefs != null)
			return prefs;

		// A private preferences file named "share_value"; cleanOldLog keeps its last deletion time
		// here.
		prefs = this.getSharedPreferences("share_value", Context.MODE_PRIVATE);
		return prefs;
	}

	public AppDataManager getDataStore() {
		if (this.dataStore == null) {
			dataStore = new AppDataManager(this);
			// Runs only on the first call, right after the manager is made: the old log is cleaned
			// before initFileLogger is called.
			this.cleanOldLog();
			String folder = "com.example" + File.separator + "zuoche";
			LoggerFactory.initFileLogger(folder, "zuoche", dataStore.version);
		}
		return dataStore;
	}

	com.norsato.DataSource dataSource;

	/**
	 * The G1 data container, made on first use: it reports through this application's
	 * AppDataManager and shares its zuoche.db. Its session (the last user who logged in, or the
	 * guest) is made with it: the G1 traffic, sns and ad services exist only in a session.
	 */
	public synchronized com.norsato.DataSource getDataSource() {
		if (dataSource == null) {
			dataSource = com.norsato.DataSource.create(this);
			((com.norsato.system.CityService) dataSource.getService(com.norsato.system.CityService.class)).getUser();
		}
		return dataSource;
	}

	com.norsato.location.LocationProvider locationProvider;

	/**
	 * The G1 location provider (Baidu client and platform network fixes), made on first use and
	 * shared by the G1 services and screens.
	 */
	public synchronized com.norsato.location.LocationProvider getLocationProvider() {
		if (locationProvider == null) {
			locationProvider = new com.norsato.location.LocationProvider(this);
		}
		return locationProvider;
	}

	/** The screen created or resumed last. */
	static Activity currentActivity;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public ToastHandler getErrorHandler() {
		return errorHandler;
	}

	@Override
	public void onCreate() {
		// Global image loader set-up: loader threads at priority NORM_PRIORITY - 2, a 50 MB disk
		// cache with files named by MD5 of the image URI, newest requests served first (LIFO), and
		// by default images cached in memory and on disk, decoded as RGB_565 at 2 bytes per pixel.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				   .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				   .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50
				   .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				   .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				   .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				   .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true)
				   .displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build())
				   .build();
		// init must run before any screen displays images through ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
		super.onCreate();
	}

	public void quit() {
		// Reads the field directly rather than through getDataStore, so it acts on a manager that
		// getDataStore has already made.
		dataStore.clearCaches();
	}
}
