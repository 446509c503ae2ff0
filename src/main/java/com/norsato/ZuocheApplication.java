/*
 * Application object that installs a default uncaught-exception handler and a toast handler when
 * constructed. attachBaseContext reads the version name and the Channel meta-data and sets up file
 * logging, and onCreate initializes the map SDK. Shared helpers are created lazily under the
 * instance lock: the DataSource, the location provider and the share helper. quit stops the
 * background service and releases the DataSource's repositories and cache. The network queries
 * read ConnectivityManager directly.
 */
package com.norsato;

import app.cache.core.CodecUtil;

import common.logging.Logger;
import common.logging.LoggerFactory;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.norsato.background.AwokeService;
import com.norsato.location.LocationProvider;
import com.norsato.ui.app.ToastHandler;
import com.norsato.wxapi.WeChatShareHelper;

import java.io.File;

public class ZuocheApplication extends Application
{
	public static final Logger logger = LoggerFactory.getLoggerByName("zuoche");
	public static final Logger lifeLogger = LoggerFactory.getLoggerByName("app_life");

	private Thread.UncaughtExceptionHandler uncaughtHandler;

	private String version;

	private String channel;

	private LocationProvider locationProvider;

	private boolean stopped = true;
	private ToastHandler appUi;

	DataSource dataSource;
	
	@Override
	public void onCreate() {
		super.onCreate();

		SDKInitializer.initialize(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		try {
			final PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					8192);
			version = pi.versionName;

			android.content.pm.ApplicationInfo ai;
			ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			// A missing meta-data bundle or Channel key throws here; the catch logs it to file and
			// logging setup is skipped.
			channel = bundle.get("Channel").toString();

			LoggerFactory.init("zuoche" + File.separator + "log", "zuoche",
					version);
		} catch (Exception ex) {
			logger.errorToFile(ex.toString(), ex);
		}
	}

	public ZuocheApplication() {
		super();
		uncaughtHandler = new ExceptionHandler(this);
		appUi = new ToastHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
	}

	public final synchronized DataSource getDataSource() {
		if (dataSource == null) {
			dataSource = DataSource.create(this);
			CacheWriter cacheWriter = new CacheWriter(this);
			// The cache writer is scheduled only when the DataSource is first created, so it is
			// set up once with 60000 and 86400000.
			dataSource.getScheduler().scheduleBounded(cacheWriter, 60000,
					86400000);
		}
		return dataSource;
	}

	public final void quit() {
		final Intent intent = new Intent(this, AwokeService.class);
		stopService(intent);
		stopped = true;

		dataSource.release();
	}

	public final synchronized LocationProvider getStorageHelper() {
		if (locationProvider == null) {
			locationProvider = new LocationProvider(this);
		}
		return locationProvider;
	}

	@Override
	public void onTerminate() {
		quit();
		super.onTerminate();
	}

	public final String getChannel() {
		return channel;
	}
	
	public final boolean isNetworkAvailable() {
		// True when any known network reports connected, not only the active one; a missing
		// service yields false.
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) {
			return false;
		} else {
			NetworkInfo[] networks = mgr.getAllNetworkInfo();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {
					if (networks[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final ToastHandler getAppUi() {
		return appUi;
	}
	
	public final String getNetworkType() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns none without an available active network and wifi for Wi-Fi; any other type
		// gives its extra info through CodecUtil.toString.
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if ((info == null) || !info.isAvailable()) {
			return "none";
		} else {
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				return "wifi";
			} else {
				return CodecUtil.toString(info.getExtraInfo());
			}
		}
	}
	
	private WeChatShareHelper wxApiHelper;

	public final synchronized WeChatShareHelper getWxApiHelper() {
		if (wxApiHelper == null) {
			wxApiHelper = new WeChatShareHelper(this);
		}
		return wxApiHelper;
	}

	public final DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}
}
