/*
 * Builds and owns the app's data layer. On construction it opens a shared system SQLite database
 * and reads the version and server addresses from a bundled properties asset. It then derives a
 * device identifier and wires the connection executor, remote client, counter sync and feature
 * services, which are looked up by interface name. openUserDatabase opens a per-user database and
 * moves the user-scoped tables onto it. closeUserDatabase flushes pending writes, swaps in a fresh
 * store manager and drops cached providers. Key–value settings live in sys_config and user_config,
 * written by update-then-insert.
 */
package com.norsato.zuoche;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import app.store.MemoryCache;
import app.store.TempFileWriter;
import counter.CounterStore;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.ProviderRegistry;
import app.value.QualifiedName;
import app.value.Resolver;
import app.value.ResolverFactory;
import app.cache.core.CodecUtil;
import app.cache.core.DestroyableRegistry;
import app.cache.core.Disposable;
import app.cache.core.ManagedExecutor;

import com.norsato.mobile.persistence.RemoteTable;
import com.norsato.mobile.persistence.SqliteTable;
import com.norsato.mobile.remote.ConnectionExecutor;
import com.norsato.mobile.remote.HttpClientFactory;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.ResponseHandler;
import com.norsato.tern.ext.DelayFlusher;
import com.norsato.tern.ext.PersistentStore;
import com.norsato.tern.ext.StoreManager;
import com.norsato.zuoche.fqa.FqaMarker;
import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.system.BroadcastState;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.user.StampedValue;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.impl.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 实现应用中所有的数据交互相关的配置组件,条理化集中实现对用户,行程信息的处理合并
 * 
 */
public class AppDataManager implements Disposable {
	/**
	 * Default server address, used for serverUrl only when neither a system property nor the
	 * properties asset sets one.
	 */
	static String primaryUrl = "http://p01.service.example:1251/sns/p.m";

	/**
	 * Static and public, and overwritten by the constructor with the resolved value, so all
	 * instances share the last value resolved.
	 */
	public static String siteUrl = "http://xq.site.example";

	/**
	 * Used only when the asset gives no Application-Name; otherwise channel stays null.
	 */
	static String defaultChannel = "zuoche";

	/**
	 * Services keyed by the fully qualified name of their interface, filled in the constructor and
	 * read by getService and openUserDatabase.
	 */
	Map serviceMap = new HashMap();

	/**
	 * Also carries network and user-database state through applyFlags.
	 */
	final RetryFilter taskScheduler;

	AccessorRegistry eventBus = new AccessorRegistry();

	StoreManager persistenceCache;

	TempFileWriter cache;

	CounterStore dataSync;

	SQLiteDatabase systemDb;

	SQLiteDatabase userDb;

	/**
	 * Set once by onNetworkAvailable, so the periodic idle task is scheduled only once.
	 */
	Runnable networkIdleTask;

	String version;

	String appName;

	/**
	 * Milliseconds when the network was last seen available; zero means never, which
	 * isNetworkTimedOut treats as not timed out.
	 */
	long networkAvailableTime;

	MemoryCache configManager;

	HttpClientFactory remoteConfig;

	ConnectionExecutor remoteClient;

	String apiUrl;// api地址

	String serverUrl;

	String channel;

	String syncUrl;

	ZuocheApplication app;

	RemoteClient remoteService;

	/**
	 * Per-class table providers built on eventBus; the mapper factories register here and
	 * clearProviders empties it.
	 */
	ProviderRegistry objectStore = new ProviderRegistry(eventBus);

	Map attributes = new HashMap();

	ResponseHandler remoteListener = new RequestErrorHandler(this);

	AppDataManager(Application application) {
		// Registers for disposal so destroy can close both databases.
		DestroyableRegistry.register(this);
		app = (ZuocheApplication) application;
		// Must exist before dataSync is built, which receives it.
		taskScheduler = new RetryFilter(this, 3, 16);

		cache = new TempFileWriter(app);

		// 全局SQLiteDatabase
		SQLiteDatabase db = app.openOrCreateDatabase("zuoche.db",
				Context.MODE_PRIVATE, null);
		// The transaction wraps only an idempotent CREATE IF NOT EXISTS, so reopening an existing
		// database keeps its rows.
		db.beginTransaction();// 开启事务
		String sql = "CREATE TABLE IF NOT EXISTS sys_config (id TEXT PRIMARY KEY,content TEXT,lastupdate TEXT)";
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
		systemDb = db;

		DelayFlusher delayFlusher = new DelayFlusher();
		delayFlusher.startDelayed(300);
		// closeUserDatabase rebuilds this same manager-and-flusher pair with the same arguments.
		persistenceCache = new StoreManager(32, 1073742848);
		persistenceCache.register(delayFlusher);

		Properties properties = new Properties();
		try {
			String pfile = "zuoche.properties";
			InputStream in = app.getAssets().open(pfile);
			// AssetManager.open throws for a missing asset rather than returning null, so a
			// missing file lands in the IOException branch and every setting below falls back to
			// its default.
			if (in != null) {
				properties.load(in);
				in.close();
				// A missing or empty version leaves version null, and that null is later passed to
				// ConnectionExecutor.
				String ver = properties.getProperty("Implementation-Version");
				if (ver != null && ver.length() > 0) {
					version = ver;
				} else {
					ZuocheApplication.LOG
							.warn("Not find Implementation-Version in "
									+ pfile);
				}
				appName = properties.getProperty("Application-Name");
			}
		} catch (IOException e) {
			ZuocheApplication.LOG.error(e.toString(),e);
		}
		// Server addresses: a system property of the same name overrides the asset's key, which
		// overrides the default.
		apiUrl = System.getProperty("apiUrl", properties.getProperty("apiUrl", "http://a.site.example/app/a.m"));
		// With no system property and no serverUrl key, serverUrl becomes primaryUrl.
		serverUrl = System.getProperty("serverUrl", properties.getProperty("serverUrl", primaryUrl));
		syncUrl = System.getProperty("syncUrl", properties.getProperty("syncUrl", "http://x.service.example:1211/app/cs.m"));
		// siteUrl falls back to its own current static value.
		siteUrl = System.getProperty("siteUrl", properties.getProperty("siteUrl", siteUrl));
		// channel is set only when appName is empty, so with a named app setApkName receives null.
		if (CodecUtil.isNullOrEmpty(appName)) {
			channel = defaultChannel;
		}

		// Both fields are still null here, so each of these blocks runs on every construction.
		if (remoteConfig == null) {
			remoteConfig = new HttpClientFactory(application);
		}

		if (remoteClient == null) {
			String api = apiUrl, host = serverUrl, sync = syncUrl;

			String site = "$android@site.example";
			String passwd = ZuocheUser.systemPassword;
			// The device id is tried in order: the telephony id, then ro.serialno read by
			// reflection, then ANDROID_ID, and finally an empty string if all of them fail.
			String deviceId = null;
			try {
				TelephonyManager tm = (TelephonyManager) app
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Throws without the phone-state permission; the exception is logged and the
				// fallbacks run.
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				ZuocheApplication.LOG.error(e.toString(),e);
			}
			if (deviceId == null || deviceId.length() <= 0) {
				Class sysPropsClass = null;
				try {
					sysPropsClass = Class
							.forName("android.os.SystemProperties");
				} catch (Exception e) {
					ZuocheApplication.LOG.error(e.toString(),e);
				}
				if (sysPropsClass != null) {
					try {
						java.lang.reflect.Method m = sysPropsClass
								.getMethod("get",
										new Class[] { String.class,
												String.class });
						// Calls the static get(key, default) with an empty default, so an unset
						// property yields "" and moves on to the next fallback.
						deviceId = (String) m
								.invoke(sysPropsClass,
										new Object[] { "ro.serialno", "" });
					} catch (Exception e) {
						ZuocheApplication.LOG.error(e.toString(),e);
					}
					if (deviceId == null || deviceId.length() <= 0) {
						try {
							// 从底层获取
							Method[] ms = sysPropsClass.getMethods();
							// This second attempt picks a public method by its index in
							// getMethods() rather than by signature.
							deviceId = (String) ms[2].invoke(sysPropsClass,
									new Object[] { "ro.serialno", "" });
						} catch (Exception e) {
							ZuocheApplication.LOG.error(e.toString(),e);
						}
					}
				}
				if (deviceId == null || deviceId.length() <= 0) {
					// 获取设备ID
					deviceId = Settings.Secure.getString(
							app.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					if (deviceId == null || deviceId.length() <= 0) {
						deviceId = "";
					}
				}
			}

			DisplayMetrics metrics = application.getResources()
					.getDisplayMetrics();
			// For example, a 1080 by 1920 display gives "1080x1920".
			String screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
			String ver = version;

			remoteClient = new ConnectionExecutor(application, api, host, sync,
					site, passwd, deviceId, screenSize, ver);
			remoteClient.setApkName(channel);
			remoteClient.setAppName(appName);
		}
		if (remoteService == null) {
			// Depends on the event bus, connection executor and file cache built above, so this
			// order matters.
			remoteService = new RemoteClient(eventBus, remoteClient, cache);
			remoteService.setHandler(remoteListener);
		}
		if (dataSync == null) {
			// The counter store is kept in the system database and sent through remoteService; its
			// flush and sync timers run for the life of the manager.
			dataSync = new CounterStore(systemDb, "android", remoteService,
					taskScheduler);
			dataSync.startFlushTimer(300);
			dataSync.startSyncTimer(120);
		}
		// 用户管理类
		serviceMap.put(UserService.class.getName(), new UserManager(this));
		serviceMap.put(SystemProvider.class.getName(), new CityVisibility(this));
		// 信息
		serviceMap.put(MessageMarker.class.getName(), new MessageServiceImpl(
				this));
		// 常见问题
		serviceMap.put(FqaMarker.class.getName(), new FqaRepository(this));
		// 数据查询操作
		serviceMap.put(Plannable.class.getName(), new TrafficRepository(this));
		// 取得其配置项管理器
		configManager = MemoryCache.getInstance();
	}

	/**
	 * Runs when the network has gone idle; it only raises a flag on the scheduler.
	 */
	final void onNetworkIdle() {
		if (ZuocheApplication.LOG.isDebugEnabled()) {
			ZuocheApplication.LOG.debug("onNetworkIdle...");
		}
		taskScheduler.applyFlags(536870912);
	}

	public MemoryCache getConfigManager() {
		if (configManager == null) {
			configManager = MemoryCache.getInstance();
		}
		return configManager;
	}

	public TempFileWriter getCache() {
		return cache;
	}

	public RemoteClient getRemoteService() {
		return remoteService;
	}

	/** The handler every RPC client of the app reports its failures to. */
	public ResponseHandler getResponseHandler() {
		return remoteListener;
	}

	public ManagedExecutor getTaskScheduler() {
		return taskScheduler;
	}

	public HttpClientFactory getRemoteConfig() {
		return remoteConfig;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	/**
	 * True only when an available time was recorded and more than 60000 ms have passed since then;
	 * a time recorded at 1000000 counts as timed out from 1000001 ms onward.
	 */
	boolean isNetworkTimedOut() {
		long at = networkAvailableTime;
		return at > 0 && at + 60000L < System.currentTimeMillis();
	}

	public AccessorRegistry getEventBus() {
		return eventBus;
	}

	/**
	 * Delegates to remoteClient and returns its authentication headers.
	 */
	public Map getParams() {
		return remoteClient.getAuthHeaders();
	}

	/** Whether a user's database is open (openUserDatabase ran, closeUserDatabase did not). */
	public boolean hasUserDatabase() {
		return userDb != null && userDb.isOpen();
	}

	/**
	 * Any open user database is closed first, flushing its pending writes, before the new one is
	 * opened.
	 */
	public void openUserDatabase(ZuocheUser user) {
		// 初始化封闭db
		if (userDb != null) {
			closeUserDatabase();
		}
		ZuocheApplication.LOG.info("初始用户数据库:" + user);
		SQLiteDatabase db;
		String sqlite = "user";
		// The file name is "user" plus the plain id plus ".db", giving one database per user.
		String name = QualifiedName.valueOf(user.getKey().getEscapedId())
				.getPlainId();
		sqlite = sqlite + name + ".db";
		db = app.openOrCreateDatabase(sqlite, Context.MODE_PRIVATE, null);
		db.beginTransaction();// 开启事务
		String sql = "CREATE TABLE IF NOT EXISTS user_config (id TEXT PRIMARY KEY,content TEXT,lastupdate TEXT)";
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();

		// Must be assigned before the mapper registrations below, because the mapper factories
		// choose userDb for user-scoped classes.
		userDb = db;
		TrafficRepository trafficService = (TrafficRepository) serviceMap
				.get(Plannable.class.getName());
		trafficService.registerMappers();

		MessageServiceImpl messageService = (MessageServiceImpl) serviceMap
				.get(MessageMarker.class.getName());
		messageService.registerChatRecordMapper();

		// Existing Poi, ZcPlan and Course providers are switched onto the user database, with
		// systemDb passed as the second database; the cast expects them to be SqliteTable
		// instances.
		Collection stores = objectStore.getProviders();
		for (Iterator i = stores.iterator(); i.hasNext();) {
			PersistentStore store = (PersistentStore) i.next();
			String storeName = store.getName();
			if (Poi.class.getSimpleName().equals(storeName)
					|| ZcPlan.class.getSimpleName().equals(storeName)
					|| Course.class.getSimpleName().equals(storeName)) {
				SqliteTable table = (SqliteTable) store;
				table.switchDatabase(db, systemDb);
			}
		}

		// Tells the scheduler that a user database is now open.
		taskScheduler.applyFlags(1073741824);
	}

	@Override
	public void destroy() {
		closeUserDatabase();
		systemDb.close();
		systemDb = null;
	}

	public void put(String key, Object value) {
		attributes.put(key, value);
	}

	public Object get(String key) {
		return attributes.get(key);
	}

	/**
	 * Synchronized on this manager. A missing id, or any query or date-parse error, yields null.
	 */
	public BroadcastState getSysConfig(String id) {
		BroadcastState item = null;
		synchronized (this) {
			Cursor c = null;
			try {
				c = systemDb.query("sys_config", new String[] { "content",
						"lastupdate" }, "id=?", new String[] { id }, null,
						null, null);
				if (c.moveToFirst()) {
					String content = c.getString(0);
					Date lastupdate = CodecUtil.parseDate(c.getString(1));
					item = new BroadcastState(id, content, lastupdate);
				}
			} catch (Exception ex) {
			} finally {
				if (c != null)
					c.close();
			}
		}
		return item;
	}

	public Resolver getObject(String id) {
		return objectStore.get(id);
	}

	public String getVersion() {
		return version;
	}

	public ProviderRegistry getObjectStore() {
		return objectStore;
	}

	/**
	 * Returns null when no user database is open or the id has no row; unlike getSysConfig, query
	 * errors propagate to the caller.
	 */
	public StampedValue getUserConfig(String id) {
		if (userDb == null) {
			ZuocheApplication.LOG.info(
					"privtaeDb 为null，未登录进行用户参数读取");
			return null;
		}
		StampedValue item = null;
		Cursor c = null;
		try {
			c = userDb.query("user_config", new String[] { "content",
					"lastupdate" }, "id=?", new String[] { id }, null, null,
					null);
			if (c != null && c.moveToFirst()) {
				String content = c.getString(0);
				Date lastupdate = CodecUtil.parseDate(c.getString(1));
				item = new StampedValue(id, content, lastupdate);
			}
		} finally {
			if (c != null)
				c.close();
		}
		return item;
	}

	/**
	 * Keeps the connection executor and the HTTP client factory on the same credentials.
	 */
	public void saveRemoteParam(String ck, String ct) {

		remoteClient.setAccount(ck);
		remoteClient.setSecret(ct);

		remoteConfig.setCredentials(ck, ct);

	}

	public Object getService(Class serviceClazz) {
		return serviceMap.get(serviceClazz.getName());
	}

	/**
	 * Updates by id and inserts only when no row matched; lastupdate is always set to the current
	 * time.
	 */
	public void saveSysConfig(String id, String content) {
		ContentValues cv = new ContentValues();
		cv.put("content", content);
		cv.put("lastupdate", CodecUtil.formatIsoBasic(new Date()));
		if (systemDb.update("sys_config", cv, "id=?", new String[] { id }) == 0) {
			cv.put("id", id);
			systemDb.insert("sys_config", null, cv);
		}
	}

	/**
	 * Same upsert on user_config, but silently skipped when no user database is open.
	 */
	public void saveUserConfig(String id, String content) {
		if (userDb == null) {
			ZuocheApplication.LOG.info(
					"privtaeDb 为null，未登录进行用户参数配置");
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("content", content);
		cv.put("lastupdate", CodecUtil.formatIsoBasic(new Date()));
		if (userDb.update("user_config", cv, "id=?", new String[] { id }) == 0) {
			cv.put("id", id);
			userDb.insert("user_config", null, cv);
		}
	}

	/** Writes what is pending to the databases. */
	public void release() {
		persistenceCache.flush();
	}

	/**
	 * Drops every table provider, so mappers must be created again before they are used.
	 */
	public void clearCaches() {
		objectStore.clearProviders();
		configManager.clear();
	}

	/**
	 * Each step checks for null first, so repeated calls are harmless.
	 */
	public void closeUserDatabase() {
		if (persistenceCache != null) {
			// Flushes before swapping managers, so queued writes reach userDb before it closes.
			persistenceCache.flush();
			StoreManager manager = persistenceCache;
			manager.resetOrder();
			DelayFlusher delayFlusher = new DelayFlusher();
			delayFlusher.startDelayed(300);
			// Mappers created after this point use the new manager rather than the old queue.
			persistenceCache = new StoreManager(32, 1073742848);
			persistenceCache.register(delayFlusher);
		}
		if (objectStore != null) {
			objectStore.clearProviders();
		}
		if (userDb != null) {
			String message = "关闭用户数据库:" + userDb.getPath();
			userDb.close();
			userDb = null;
		}
	}

	public ZuocheApplication getApplication() {
		return app;
	}

	/**
	 * Registers the accessor, then builds a remote-backed table. The database is chosen by class,
	 * so user-scoped classes get null while no user database is open.
	 */
	public ResolverFactory createRecordMapper(Class clazz, Accessor accessor) {
		eventBus.register(accessor, clazz);

		SQLiteDatabase db = null;
		if (ZcPlan.class.equals(clazz) || Course.class.equals(clazz)
				|| Poi.class.equals(clazz) || Awoke.class.equals(clazz)
				|| ChatRecord.class.equals(clazz)) {
			db = userDb;
		} else {
			db = systemDb;
		}
		RemoteTable mapper = new RemoteTable(accessor, db, clazz.getSimpleName(),
				remoteService, persistenceCache);
		objectStore.setProvider(clazz, mapper);
		return mapper;
	}

	/**
	 * Uses the same class-to-database rule as createRecordMapper, but builds a local table that is
	 * not linked to remoteService.
	 */
	public ResolverFactory createEntityMapper(Class clazz, Accessor accessor) {
		eventBus.register(accessor, clazz);

		SQLiteDatabase db = null;
		if (Poi.class.equals(clazz) || Awoke.class.equals(clazz)
				|| ZcPlan.class.equals(clazz) || Course.class.equals(clazz)
				|| ChatRecord.class.equals(clazz)) {
			db = userDb;
		} else {
			db = systemDb;
		}
		SqliteTable mapper = new SqliteTable(accessor, db, clazz.getSimpleName(),
				persistenceCache);
		objectStore.setProvider(clazz, mapper);
		return mapper;
	}

	public ResolverFactory getMapper(Class clazz) {
		return objectStore.getProvider(clazz);
	}

	// 网络可用时记录时间，并启动空闲检测任务
	void onNetworkAvailable() {
		// The first call records the time, raises a flag and schedules the idle task; later calls
		// only refresh the time.
		if (networkAvailableTime <= 0) {
			networkAvailableTime = System.currentTimeMillis();
			if (ZuocheApplication.LOG.isDebugEnabled()) {
				ZuocheApplication.LOG.debug("onNetworkAvailable...");
			}
			taskScheduler.applyFlags(268435456);
		} else {
			// Calls from the scheduler's own thread return early, so background work neither
			// refreshes the time nor schedules again.
			if (taskScheduler.isCurrentExecutor()) {
				if (ZuocheApplication.LOG.isDebugEnabled()) {
					ZuocheApplication.LOG.debug("This is background task:"
							+ Thread.currentThread());
				}
				return;
			}
			networkAvailableTime = System.currentTimeMillis();
		}
		if (networkIdleTask == null) {
			// Scheduled with 0, 60000 and 15000; 60000 matches the 60000 ms used by
			// isNetworkTimedOut.
			RetryRunnable task = new RetryRunnable(this);
			networkIdleTask = task;
			taskScheduler.schedule(task, 0, 60000, 15000);
		}
	}

}
