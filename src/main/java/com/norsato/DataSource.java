/*
 * Builds and owns the app's data layer. The constructor opens a private system database with a
 * sys_config table and reads the version and server addresses from zuoche.properties, falling back
 * to defaults. It then wires an HTTP transport, a remote caller and one account service.
 * switchUser opens a per-user database, and registerRepository and registerTableRepository hand it
 * to user stores. On the first switch, switchUser also creates the traffic, ad and social
 * services. Activity stamps from onActive feed the inner NetworkGate, which holds back queued jobs
 * whose flags demand login, activity or idleness.
 */
package com.norsato;

import app.cache.core.CodecUtil;

import common.logging.Logger;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norsato.ad.AdService;
import com.norsato.mobile.persistence.RemoteStore;
import com.norsato.mobile.persistence.SqliteStore;
import com.norsato.mobile.remote.HttpTransport;
import com.norsato.mobile.remote.RemoteCaller;
import com.norsato.sns.SnsService;
import com.norsato.sns.service.SnsServiceImpl;
import com.norsato.system.OAuth2User;
import com.norsato.system.CityService;
import com.norsato.system.UserStore;
import com.norsato.system.ZuocheUser;
import com.norsato.system.account.AccountManager;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.Resolver;
import com.norsato.mobile.remote.ResponseHandler;
import app.value.ProviderRegistry;
import app.value.QualifiedName;
import app.cache.core.DestroyableRegistry;
import app.cache.core.Disposable;
import app.cache.core.TaskExecutor;
import app.store.MemoryCache;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.BroadcastState;
import com.norsato.tern.ext.DelayFlusher;
import com.norsato.tern.ext.StoreManager;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service.TrafficRepositoryImpl;
import com.norsato.ui.app.ToastHandler;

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
 * 访问数据管理器
 */
public final class DataSource implements Disposable {
	public static final Logger logger = ZuocheApplication.LOG;

	/* 类级别线程同步对象 */
	private static Object lock = new Object();

	/**
	 * Replaced on each switchUser and null after closeUserDatabase; isUserLoggedIn counts a null
	 * or closed database as logged out.
	 */
	private SQLiteDatabase userDatabase;
	/**
	 * Holds sys_config and the ZuocheUser and OAuth2User stores; opened once in the constructor
	 * and closed only by destroy.
	 */
	private SQLiteDatabase sysDatabase;

	/**
	 * Its readiness check reads this instance's login and activity state, and onActive also uses
	 * it to tell whether the calling thread is one of its own.
	 */
	final NetworkGate scheduler;
	/**
	 * Millisecond stamp of the last activity; zero until the first onActive, which isActive and
	 * isIdleTimeout read as never active.
	 */
	long lastActiveTime;

	/**
	 * Created and scheduled on the first onActive only; later calls see it non-null and schedule
	 * nothing.
	 */
	private Runnable idleTask;

	private MemoryCache timerHub;

	/**
	 * 业务服务列表
	 */
	private Map services = new HashMap();

	/**
	 * Shared with the provider registry and the remote caller, so an accessor registered here is
	 * visible to both.
	 */
	private AccessorRegistry entityRegistry = new AccessorRegistry();

	private ProviderRegistry repositoryManager = new ProviderRegistry(entityRegistry);

	/**
	 * Built with the application's error handler and passed to the remote caller as its request
	 * cache.
	 */
	private FileCache requestFactory;

	private RemoteCaller remoteClient;

	ZuocheApplication app;

	private StoreManager extensionManager;

	private String version;

	private String url1, url2, url3;

	/**
	 * setServerUrls later sets its session key and secret.
	 */
	private HttpTransport remoteConfig;
	
	private ResponseHandler remoteListener;

	/**
	 * Registers for destruction first, then builds each piece before the next one that needs it:
	 * the request cache, the system database, the store manager, the configuration, the transport
	 * and caller, and last the services.
	 */
	private DataSource(final Application application) {
		DestroyableRegistry.register(this);
		this.app = (ZuocheApplication) application;
		this.scheduler = new NetworkGate();
		final ZuocheApplication context = app;
		final ToastHandler ui = app.getErrorHandler();
		this.requestFactory = new FileCache(context, ui);

		SQLiteDatabase db = app.openOrCreateDatabase("zuoche.db",
				Context.MODE_PRIVATE, null);
		// The table is created inside a committed transaction; it holds one row per id with
		// content and a formatted update time, read and written by the sys_config methods below.
		db.beginTransaction();
		db.execSQL("CREATE TABLE IF NOT EXISTS sys_config (id TEXT PRIMARY KEY,"
				+ "content TEXT,lastupdate TEXT)");

		db.setTransactionSuccessful();
		db.endTransaction();
		sysDatabase = db;

		// The store manager is passed to every repository created here, so the flusher registered
		// on it serves all of them.
		DelayFlusher news = new DelayFlusher();
		news.startDelayed(300);
		this.extensionManager = new StoreManager(32, 1073742848);
		this.extensionManager.register(news);

		try {
			Properties pros = new Properties();
			final AssetManager am = app.getAssets();
			// AssetManager.open throws an IOException when the asset is missing; the catch logs it
			// and the defaults below apply.
			InputStream stream = am.open("zuoche.properties");

			if (stream != null) {
				pros.load(stream);
				stream.close();

				String aValue = pros.getProperty("Implementation-Version");
				if ((aValue != null) && (aValue.length() > 0))
					version = aValue;
				else {
					logger.warn("Not find Implementation-Version in zuoche.properties");
				}

				// Each address is overridden by a Java system property of the same name.
				aValue = System.getProperty("URL1", pros.getProperty("URL1"));
				url1 = aValue;
				url2 = System.getProperty("URL2", pros.getProperty("URL2"));

				aValue = System.getProperty("URL3", pros.getProperty("URL3"));
				url3 = aValue;
			}
		} catch (IOException ex) {
			logger.error(ex.toString(), ex);
		}

		// The defaults cover a missing file, a missing key or an empty value alike.
		if (this.version == null) {
			this.version = "1.0.d.d";
		}
		if ((this.url1 == null) || (this.url1.length() == 0)) {
			this.url1 = "http://a.service.example/m/c.m";
		}
		if ((this.url2 == null) || (this.url2.length() == 0)) {
			this.url2 = "http://a.service.example/m/c.m";
		}

		if (CodecUtil.isNullOrEmpty(this.url3)) {
			this.url3 = "http://l.service.example/m/l.m";
		}
		
		// The screen size is sent as width x height in pixels, so a 1080 by 1920 screen gives
		// 1080x1920.
		remoteConfig = new HttpTransport(
				application,
				url1,
				this.getDeviceId(),
				new StringBuilder().append(application.getResources().getDisplayMetrics().widthPixels).append("x")
						.append(application.getResources().getDisplayMetrics().heightPixels).toString(),
				this.version, this.url3); // url3

		remoteClient = new RemoteCaller(entityRegistry, remoteConfig,
				requestFactory);
		// Request failures go through the application's one error handler.
		remoteListener = app.getDataStore().getResponseHandler();
		remoteClient.setHandler(remoteListener);

		// The same AccountManager is stored under both UserStore and CityService, so getService
		// returns one object for either type, and isUserLoggedIn reads the current user through
		// it.
		AccountManager accounts = new AccountManager(this);
		services.put(UserStore.class.getName(), accounts);
		// The G1 screens look the same service up as their CityService.
		services.put(CityService.class.getName(), accounts);

		// release clears this cache.
		timerHub = MemoryCache.getInstance();
	}

	public static DataSource create(final Application application) {
		return new DataSource(application);
	}

	/**
	 * 在同步块内完整的指定当前登录用户.
	 * 
	 * @param user
	 *            the user to set
	 * 
	 */
	public final synchronized void switchUser(final ZuocheUser user) {
		// Closing the previous user's database also clears every registered repository.
		if (userDatabase != null) {
			closeUserDatabase();
		}
		logger.info("初始用户数据库:" + user.getKey().toString());
		userDatabase = app.openOrCreateDatabase(userDatabaseName(user),
				Context.MODE_PRIVATE, null);

		// The traffic service marks first-time setup: when it is absent, the traffic, ad and
		// social services are created once and cross-linked, and the account manager is given the
		// traffic service.
		if (services.get(TrafficRepository.class.getName()) == null) {
			AccountManager acc = (AccountManager) getService(UserStore.class);
			TrafficRepositoryImpl traffic = new TrafficRepositoryImpl(
					this);
			SnsServiceImpl sns = new SnsServiceImpl(this);

			services.put(TrafficRepository.class.getName(), traffic);
			services.put(AdService.class.getName(),
					new com.norsato.ad.remote.AdService(this));
			services.put(SnsService.class.getName(), sns);
			acc.setTraffic(traffic);

			sns.setCourses(traffic);
			traffic.setHotspotHandler(sns);
		} else {
			// Every provider still registered is repointed at the new user database and the system
			// database; each must be a SqliteStore, or the cast throws.
			Collection repositories = repositoryManager.getProviders();
			for (Iterator i = repositories.iterator(); i.hasNext();) {
				SqliteStore repository = (SqliteStore) i.next();
				repository.switchDatabase(userDatabase, sysDatabase);
			}
		}

		// Asks the scheduler to run tasks waiting on this flag now that a user database is open.
		this.scheduler.requestFlag(1073741824);
	}

	/**
	 * For a user whose plain id is 42, the file name is user42.db.
	 */
	public static String userDatabaseName(final ZuocheUser user) {
		return "user" + user.getKey().getPlainId() + ".db";
	}

	/**
	 * Providers are cleared whenever the registry exists; the database is closed and nulled only
	 * if one is open, so repeated calls do no harm.
	 */
	public final void closeUserDatabase() {
		if (repositoryManager != null) {
			repositoryManager.clearProviders();
		}
		if (userDatabase != null) {
			logger.info(new StringBuilder().append("关闭用户数据库:").append(userDatabase.getPath())
					.toString());
			userDatabase.close();
			userDatabase = null;
		}
	}

	/**
	 * Tries the telephony device id first, then the ro.serialno system property read by
	 * reflection, then the secure ANDROID_ID. Each empty or failing step falls through to the
	 * next. The result is never null; at worst it is empty.
	 */
	private String getDeviceId() {
		String deviceId = null;
		try {
			/*
			 * 获取不到时依次改用序列号和ANDROID_ID作为ID
			 */
			TelephonyManager tm = (TelephonyManager) app
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if ((deviceId != null) && (deviceId.length() > 0))
				return deviceId;
		} catch (Exception err) {
			logger.error(err.toString(), err);
		}

		Class c = null;
		try {

			// The class is looked up by name through reflection.
			c = Class.forName("android.os.SystemProperties");
		} catch (Exception err) {
			logger.error(err.toString(), err);
		}

		if (c != null) {
			try {
				Method get = c.getMethod("get", String.class, String.class);
				deviceId = (String) get.invoke(c, "ro.serialno", "");
				if ((deviceId != null) && (deviceId.length() > 0))
					return deviceId;
			} catch (Exception err) {
				logger.error(err.toString(), err);
			}

			try {
				Method[] methods = c.getMethods();
				deviceId = (String) methods[2].invoke(c, new Object[] {
						"ro.serialno", "" });
				if ((deviceId != null) && (deviceId.length() > 0))
					return deviceId;
			} catch (Exception err) {
				logger.error(err.toString(), err);
			}
		}

		deviceId = Settings.Secure.getString(app.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if ((deviceId == null) || (deviceId.length() <= 0)) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * 关闭用户数据库和系统数据库
	 */
	@Override
	public final synchronized void destroy() {
		// The user database is closed before the system database.
		closeUserDatabase();

		sysDatabase.close();
		sysDatabase = null;
	}

	/**
	 * 根据服务类别获取某业务服务对象
	 * 
	 * @param serviceType
	 */
	public final Object getService(final Class serviceType) {
		// Lookup is by the fully qualified class name; a type with no registered service yields
		// null.
		return services.get(serviceType.getName());
	}

	/**
	 * 注册访问器和仓库配置
	 * 
	 * @param entityType
	 * @param accessor
	 * @return 可存储实体
	 */
	public final SqliteStore registerRepository(final Class entityType,
			final Accessor accessor) {
		// ZuocheUser and OAuth2User go to the system database; any other type uses the current
		// user database, which is null before the first switchUser.
		entityRegistry.register(accessor, entityType);
		/*
		 * 系统级别的信息，都存放在系统数据库中
		 */
		SQLiteDatabase db = ZuocheUser.class.equals(entityType)
				|| OAuth2User.class.equals(entityType) ? this.sysDatabase
				: this.userDatabase;
		SqliteStore temp = new SqliteStore(accessor, db,
				entityType.getSimpleName(), this.extensionManager);
		repositoryManager.setProvider(entityType, temp);
		return temp;
	}

	/**
	 * 注册远程仓库
	 * 
	 * @param entityType
	 * @return 可存储实体
	 */
	public final SqliteStore registerTableRepository(final Class entityType,
			final Accessor accessor) {
		// Unlike registerRepository, this always uses the user database and adds the remote
		// caller, returning a RemoteStore typed as SqliteStore.
		entityRegistry.register(accessor, entityType);
		RemoteStore temp = new RemoteStore(accessor, userDatabase,
				entityType.getSimpleName(), this.remoteClient,
				this.extensionManager);
		repositoryManager.setProvider(entityType, temp);
		return temp;
	}

	/**
	 * 根据指定实体类型获取对应仓库
	 * 
	 * @param entityType
	 */
	public final SqliteStore getRepository(final Class entityType) {
		// Any provider set on the registry by other means must also be a SqliteStore, or this cast
		// throws.
		return (SqliteStore) repositoryManager.getProvider(entityType);
	}

	/**
	 * 根据实体ID获取实体
	 * 
	 * @param entityId
	 */
	public final Resolver getEntity(final String entityId) {
		return repositoryManager.get(entityId);
	}

	/**
	 * 根据实体ID获取实体
	 * 
	 * @param entityId
	 */
	public final Resolver getEntityById(final QualifiedName entityId) {
		// Looks up by the qualified name's id string, the same way getEntity looks up a plain id.
		return repositoryManager.get(entityId.getId());
	}

	/**
	 * @return the entityRegistry
	 */
	public final AccessorRegistry getEntityRegistry() {
		return entityRegistry;
	}

	/**
	 * @return the repositoryManager
	 */
	public final ProviderRegistry getRepositoryManager() {
		return repositoryManager;
	}

	/**
	 * @return the client
	 */
	public final RemoteCaller getRemoteClient() {
		return remoteClient;
	}

	/**
	 * @return the application
	 */
	public final ZuocheApplication getApplication() {
		return app;
	}

	/**
	 * @return the requestFactory
	 */
	public final FileCache getRequestFactory() {
		return requestFactory;
	}

	/**
	 * Executor built with 3 and 16, whose checkReady holds back a job for each condition its flags
	 * carry. Bit 16384 needs a password-logged user, 4096 needs an active app and 8192 needs an
	 * idle timeout. A job with none of these bits is always ready.
	 */
	final class NetworkGate extends TaskExecutor {
		private DataSource owner;

		public NetworkGate() {
			super(3, 16);
			owner = DataSource.this;
		}

		/**
		 * True when every bit of filter is also set in value. For filter 16384, value 16384|4096
		 * gives 16384 == 16384, which is true, while value 4096 gives 16384 == 0, which is false.
		 */
		private boolean matchesFlag(int filter, int value) {
			return filter == (filter &= value);
		}

		@Override
		public final boolean checkReady(int jobFlags) {
			if (matchesFlag(16384, jobFlags)
					&& !owner.isUserLoggedIn()) {
				return false;
			}
			if (matchesFlag(4096, jobFlags)
					&& !owner.isActive()) {
				return false;
			}
			if (matchesFlag(8192, jobFlags)
					&& !owner.isIdleTimeout()) {
				return false;
			}
			return true;
		}

		final void requestFlag(int taskFlag) {
			runPending(taskFlag);
		}
	}

	/**
	 * @return the timerHub
	 */
	public final MemoryCache getTimerHub() {
		return timerHub;
	}

	/**
	 * 系统级配置, 使用该配置时, 请不要修改配置的Id值.
	 */
	public final void saveSysConfig(final String id, final String content) {
		// Updates the row by id first and inserts only when no row changed, adding the id column
		// just for the insert; either way the current time is stamped.
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("lastupdate", CodecUtil.formatDate(new Date()));

		if (0 == this.sysDatabase.update("sys_config", values,
				"id=?", new String[] { id })) {
			// insert model
			values.put("id", id);
			this.sysDatabase.insert("sys_config", null, values);
		}
	}

	/**
	 * 系统级配置, 使用该配置时, 请不要修改配置的Id值.
	 */
	public final void saveSysFlag(final String id, final boolean flag) {
		// Stored as "1" or "0" in the same table.
		saveSysConfig(id, flag ? "1" : "0");
	}

	/**
	 * @param id
	 * @return the sysConfig
	 */
	public final BroadcastState loadSysConfig(final String id) {
		// Returns null when no row has this id; the cursor is closed on every path.
		Cursor cursor = sysDatabase.query(
				"sys_config", new String[] {
						"content",
						"lastupdate"
				}, "id=?",
				new String[] { id }, null, null, null);

		try {
			if (false == cursor.moveToFirst()) {
				return null;
			} else {
				final String content = cursor.getString(0);
				final java.util.Date lastupdate = CodecUtil
						.parseDate(cursor.getString(1));
				return new BroadcastState(id, content, lastupdate);
			}

		} finally {
			cursor.close();
		}
	}
	
	/** The system setting with its last change, or null when none has this id. */
	public final Setting getSetting(final String id) {
		// Runs the same query as loadSysConfig but wraps the content and parsed date in a Setting.
		Cursor cursor = sysDatabase.query("sys_config", new String[] { "content", "lastupdate" }, "id=?",
				new String[] { id }, null, null, null);
		try {
			return cursor.moveToFirst() ? new Setting(cursor.getString(0), CodecUtil.parseDate(cursor.getString(1))) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Passes state to the transport as its session key and jsonData as its secret; no address
	 * changes.
	 */
	public final void setServerUrls(String state, String jsonData) {
		this.remoteConfig.setSessionKey(state);
		this.remoteConfig.setSecret(jsonData);
	}

	/**
	 * @return the version
	 */
	public final String getVersion() {
		return version;
	}

	/**
	 * 记录活动时间,并监视应用程序是否达到空闲时间
	 */
	final synchronized void onActive() {
		// The first call stamps the time and announces network availability. Later calls refresh
		// the stamp only from threads outside the scheduler, so its own background tasks do not
		// count as activity.
		if (lastActiveTime <= 0) {
			lastActiveTime = System.currentTimeMillis();
			onNetworkAvailable();
		} else {
			if (!this.scheduler.isCurrentExecutor()) {
				lastActiveTime = System.currentTimeMillis();
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("This is background task:"
							+ Thread.currentThread());
				}
				return;
			}
		}

		if (idleTask == null) {
			idleTask = new RetryTask(this);
			// Scheduled once, with 0, 60000 and 15000 as its timing arguments.
			this.scheduler.schedule((RetryTask) idleTask, 0,
					1000 * 60, 1000 * 15);
		}
	}

	final synchronized void onNetworkIdle() {
		if (logger.isDebugEnabled()) {
			logger.debug("onNetworkIdle...");
		}
		this.scheduler.requestFlag(536870912);
	}

	/**
	 * 通知等待网络的任务
	 */
	private synchronized void onNetworkAvailable() {
		if (logger.isDebugEnabled()) {
			logger.debug("onNetworkAvailable...");
		}
		this.scheduler.requestFlag(268435456);
	}

	final boolean isIdleTimeout() {
		// True only after activity and once more than 60000 ms have passed: a stamp of 1000 with
		// now at 61001 gives true, and with now at 61000 gives false.
		return (lastActiveTime > 0)
				&& ((lastActiveTime + (1000 * 60)) < System
						.currentTimeMillis());
	}

	final boolean isActive() {
		return (lastActiveTime > 0);
	}

	final boolean isUserLoggedIn() {
		UserStore userStore;

		// Needs an open user database and a current user who logged in by password; a missing user
		// counts as logged out.
		if ((userDatabase != null) && userDatabase.isOpen()) {
			userStore = (UserStore) getService(UserStore.class);
			ZuocheUser user = userStore.getCurrentUser();
			return (user == null) ? false : user.hasPasswordLogin();
		} else {
			return false;
		}
	}

	/**
	 * @return the scheduler
	 */
	public final TaskExecutor getScheduler() {
		return scheduler;
	}

	/**
	 * 获取活动说明内容, 无内容时返回null.
	 */
	public final String loadCaption() {
		Properties pros = new Properties();
		final AssetManager am = app.getAssets();

		try {
			InputStream stream = am.open("caption.properties");

			if (stream != null) {
				pros.load(stream);
				stream.close();

				String aValue = pros.getProperty("content");
				// Properties.load reads ISO-8859-1, so the value's bytes are decoded again as
				// UTF-8 to recover non-Latin text; a missing key becomes empty and yields null.
				String v = (aValue == null) ? "" : new String(aValue.getBytes("ISO-8859-1"),
						"utf-8");

				if (v.length() > 0)
					return v;
				else {
					logger.warn("Not find content in caption.properties");
				}
			}
		} catch (IOException ex) {
			logger.error(ex.toString(), ex);
		}
		return null;
	}
	
	/*
	 * 清除仓库和缓存
	 */
	public final void release(){
		// Databases stay open; only repositories and the shared memory cache are cleared.
		this.repositoryManager.clearProviders();
		this.timerHub.clear();
	}
}
