package com.norsato.system.account;

import app.cache.core.CodecUtil;
import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.PagedIterator;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.ResolverFactory;
import app.value.ScalarType;
import app.value.Variant;

import android.graphics.Bitmap;

import com.norsato.DataSource;
import com.norsato.geo.GeoPoint;
import com.norsato.geo.Place;
import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.persistence.SqliteStore;
import com.norsato.mobile.remote.Param;
import com.norsato.mobile.remote.Response;
import com.norsato.system.CityService;
import com.norsato.system.OAuth2User;
import com.norsato.system.UserStore;
import com.norsato.system.ZuocheUser;
import com.norsato.system.store.UserAvatarStore;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.tern.ext.JsonNode;
import com.norsato.traffic.service.TrafficRepositoryImpl;
import com.norsato.zuoche.system.BroadcastState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * G1 account and city service (the G1 copy of zuoche CityVisibility): login against the server,
 * the users and OAuth2 users kept in zuoche.db, the guest user, and the city state in sys_config.
 * Several UserStore members are the CityService ones under other names; they call those.
 */
public final class AccountManager implements UserStore, CityService {
	/** The transport account of the guest, as the G2 container signs before login. */
	static final String GUEST_ACCOUNT = "$android@site.example";

	final DataSource dataSource;
	final DataContext context;
	private final SqliteStore users;
	private final SqliteStore oauthUsers;
	private final Accessor placeMapper;
	private ZuocheUser currentUser;
	private TrafficRepositoryImpl traffic;
	private int maxUsers = Integer.MAX_VALUE;

	public AccountManager(DataSource dataSource) {
		this.dataSource = dataSource;
		this.context = new DataContext();
		users = dataSource.registerRepository(ZuocheUser.class, new ZuocheUserMapper(context));
		oauthUsers = dataSource.registerRepository(OAuth2User.class, new OAuth2UserMapper(context));
		placeMapper = new PlaceMapper();
		dataSource.getEntityRegistry().registerName(dataSource.getEntityRegistry().find(ZuocheUser.class),
				"ZuocheUser");
		dataSource.getEntityRegistry().registerName(placeMapper, "CityEntry");
		dataSource.setServerUrls(GUEST_ACCOUNT, ZuocheUser.DECODED_VALUE);
	}

	public void setTraffic(TrafficRepositoryImpl traffic) {
		this.traffic = traffic;
	}

	/**
	 * Mapper factory and store of the G1 users: the mappers build users on it, and a user's save
	 * and avatar go through it.
	 */
	final class DataContext implements UserAvatarStore {
		final AccountManager accountManager = AccountManager.this;

		public ResolverFactory findHandler(Class entityClass) {
			return dataSource.getRepository(entityClass);
		}

		public void saveUserRecord(ZuocheUser user) {
			user.flush();
		}

		public Bitmap loadAvatar(String id) {
			return dataSource.getRequestFactory().getBitmap("avatar_" + QualifiedName.valueOf(id).getPlainId(), null);
		}
	}

	/** A city as the server's CityEntry record and the sys_config city list write it. */
	static final class PlaceMapper implements Accessor {
		public void writeValue(Object object, EntityType scope) {
			Place p = (Place) object;
			scope.setProperty("id", Variant.valueOf(p.getId()));
			scope.setProperty("n", Variant.valueOf(p.getName()));
			scope.setProperty("py", Variant.valueOf(p.getSortKey()));
			scope.setProperty("p", Variant.valueOf(p.getProvince()));
			scope.setProperty("v", Variant.valueOf(p.isVisible() ? 1 : 0));
			scope.setProperty("k", Variant.valueOf(p.getKeyword()));
		}

		public Object readValue(EntityType scope) {
			Place p = new Place();
			p.setId(scope.get("id").getInt());
			p.setName(scope.get("n").getString());
			p.setSortKey(scope.get("py").getString());
			p.setProvince(scope.get("p").getString());
			p.setVisible(1 == scope.get("v").getInt());
			p.setKeyword(scope.get("k").getString());
			return p;
		}

		public RecordType getMetadata() {
			return RecordType.createFromClass(Place.class, Field2.of(ScalarType.INT32, "id"),
					Field2.of(ScalarType.STRING, "n"), Field2.of(ScalarType.STRING, "py"),
					Field2.of(ScalarType.STRING, "p"), Field2.of(ScalarType.INT32, "v"),
					Field2.of(ScalarType.STRING, "k"));
		}
	}

	// ---- login, users

	/**
	 * Signs the server's "login" with the account and the md5 of the password. On success the
	 * user is stored with its password and login time; on failure the guest's signature is back.
	 */
	public ZuocheUser getUserByLogin(String loginName, String password) {
		String secret = CodecUtil.md5Utf8(password);
		dataSource.setServerUrls(loginName, secret);
		Response resp = dataSource.getRemoteClient().invoke("login");
		if (resp.isSuccess() && resp.result instanceof ZuocheUser) {
			ZuocheUser user = (ZuocheUser) resp.result;
			user.setLoginName(loginName);
			user.setPassword(secret);
			user.setLastLogin(new Date());
			user.flush();
			return user;
		}
		signAs(currentUser);
		return null;
	}

	private void signAs(ZuocheUser user) {
		if (user != null && user.hasPasswordLogin()) {
			dataSource.setServerUrls(user.getLoginName(), user.getPassword());
		} else {
			dataSource.setServerUrls(GUEST_ACCOUNT, ZuocheUser.DECODED_VALUE);
		}
	}

	/** Makes the user current: its database is opened and calls are signed as it. */
	public void setCurrentUser(ZuocheUser user) {
		currentUser = user;
		signAs(user);
		dataSource.switchUser(user);
	}

	public void setMembershipExpiry(ZuocheUser user) {
		if (user != null) {
			setCurrentUser(user);
		}
	}

	/** The current user; at first the last one who logged in and has not logged out. */
	public ZuocheUser getCurrentUser() {
		if (currentUser == null) {
			ZuocheUser last = getLastUser();
			if (last != null) {
				setCurrentUser(last);
			}
		}
		return currentUser;
	}

	public ZuocheUser getUser() {
		ZuocheUser user = getCurrentUser();
		if (user == null) {
			user = getGuestUser();
			setCurrentUser(user);
		}
		return user;
	}

	/** The stored user with a password login and the latest login time, or null. */
	public ZuocheUser getLastUser() {
		ZuocheUser last = null;
		for (Iterator i = getUserList().iterator(); i.hasNext();) {
			ZuocheUser u = (ZuocheUser) i.next();
			if (u != null && u.hasPasswordLogin() && u.getLastLogin() != null
					&& (last == null || u.getLastLogin().after(last.getLastLogin()))) {
				last = u;
			}
		}
		return last;
	}

	/** The trial user "android", created once. */
	public ZuocheUser getGuestUser() {
		QualifiedName id = QualifiedName.createForClass("android", ZuocheUser.class);
		ZuocheUser guest = (ZuocheUser) users.resolve(id);
		if (guest == null) {
			guest = new ZuocheUser(context, id.getId());
			guest.setLoginName(GUEST_ACCOUNT);
			guest.setPassword(ZuocheUser.DECODED_VALUE);
			guest.flush();
		}
		return guest;
	}

	/** Drops the password of the current user, who then no longer logs in by itself. */
	public void logout() {
		ZuocheUser user = currentUser;
		if (user != null && !user.isTrialAccount()) {
			user.setPassword(null);
			user.flush();
		}
		currentUser = null;
		signAs(null);
		dataSource.closeUserDatabase();
	}

	public boolean isLoggedIn() {
		return currentUser != null && currentUser.hasPasswordLogin();
	}

	public ZuocheUser register(String loginName, String password, String nickname) {
		Response resp = dataSource.getRemoteClient().invoke("register", Param.of("loginName", loginName),
				Param.of("nickname", nickname), Param.of("password", CodecUtil.md5Utf8(password)));
		return resp.isSuccess() ? getUserByLogin(loginName, password) : null;
	}

	public ZuocheUser createUser(String loginName, String nickname, String password) {
		return register(loginName, password, nickname);
	}

	public void saveUser(ZuocheUser user) {
		user.flush();
	}

	/** Sends nickname, info and address to the server, then stores the user. */
	public void updateUser(ZuocheUser user) {
		Response resp = dataSource.getRemoteClient().invoke("modifyUserInfo", Param.of("nick", user.getNickname()),
				Param.of("info", user.getInfo()), Param.of("address", user.getAddress()));
		if (resp.isSuccess()) {
			user.flush();
		}
	}

	public ZuocheUser getUserById(String userId) {
		return (ZuocheUser) users.get(userId);
	}

	public void deleteUserById(String userId) {
		users.evict(userId);
	}

	public int getUserCount() {
		return getUserList().size();
	}

	public List getUserList() {
		PagedIterator it = users.getIndex();
		List list = AbstractPagedIterator.takeItems(it, Integer.MAX_VALUE);
		CursorList.closeQuietly(it);
		return list.size() > maxUsers ? list.subList(0, maxUsers) : list;
	}

	public PagedIterator getUserCursor() {
		return users.getIndex();
	}

	public void setMaxUsers(int n) {
		maxUsers = n;
	}

	/** Deletes the stored users but the current one. */
	public void clearUsers() {
		for (Iterator i = getUserList().iterator(); i.hasNext();) {
			ZuocheUser u = (ZuocheUser) i.next();
			if (u != null && u != currentUser) {
				users.evict(u.getKey().getId());
			}
		}
	}

	public String[] getLoginNames() {
		// The first name is the city the hotspot pull sends: these are the chosen cities.
		return getLastCities();
	}

	/** The account that signs the calls. */
	public String getSessionKey() {
		return isLoggedIn() ? currentUser.getLoginName() : GUEST_ACCOUNT;
	}

	/** The secret that signs the calls (the md5 of the password). */
	public String getSessionToken() {
		return isLoggedIn() ? currentUser.getPassword() : ZuocheUser.DECODED_VALUE;
	}

	public boolean verifyToken(byte[] token) {
		throw new UnsupportedOperationException();
	}

	public boolean verifySignature(String text, byte[] signature) {
		throw new UnsupportedOperationException();
	}

	/** The update check: the server's answer for this version ("" when there is none). */
	public String getUserSummary(boolean notify) {
		Response resp = notify ? dataSource.getRemoteClient().invoke("getNewVersion",
				Param.of("version", dataSource.getVersion())) : dataSource.getRemoteClient().invoke(
				"getNewVersion", Param.of("version", dataSource.getVersion()), Param.UNNOTIFY);
		return resp.isSuccess() ? CodecUtil.toString(resp.result) : null;
	}

	// ---- OAuth2

	/** The stored binding of the platform ("sina", "tencent", "renren"), created when missing. */
	public OAuth2User getOAuth2User(String nickname) {
		QualifiedName id = QualifiedName.createForClass(nickname, OAuth2User.class);
		OAuth2User user = (OAuth2User) oauthUsers.resolve(id);
		if (user == null) {
			user = new OAuth2User(context, id.getId());
			user.flush();
		}
		return user;
	}

	public OAuth2User getUserByPlatform(String platform) {
		return getOAuth2User(platform);
	}

	public void deleteOAuth2User(String nickname) {
		oauthUsers.evict(QualifiedName.createForClass(nickname, OAuth2User.class).getId());
	}

	public List getOAuthUsers() {
		PagedIterator it = oauthUsers.getIndex();
		List list = AbstractPagedIterator.takeItems(it, Integer.MAX_VALUE);
		CursorList.closeQuietly(it);
		return list;
	}

	public void saveBindWays(String ways) {
		dataSource.saveSysConfig("bind_ways", ways);
	}

	public List getBindChannels() {
		List ids = new ArrayList();
		for (String s : split(config("bind_ways"))) {
			ids.add(Integer.valueOf(s));
		}
		return ids;
	}

	// ---- cities

	private String config(String id) {
		BroadcastState state = dataSource.loadSysConfig(id);
		return state == null || state.value == null ? "" : state.value;
	}

	private static String[] split(String value) {
		List names = new ArrayList();
		for (String s : value.split(";")) {
			if (s.length() > 0) {
				names.add(s);
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** The cities of sys_config city_visible (the list G2 keeps there). */
	public List getCities() {
		String json = config("city_visible");
		return json.length() == 0 ? Collections.emptyList() : JsonNode.parseList(json, placeMapper);
	}

	public String[] getLastCities() {
		return split(config("last_cities"));
	}

	public String[] getRecentCityNames() {
		return getLastCities();
	}

	/** The chosen city leads the recent cities (at most 5) and is the current one. */
	public void setCurrentCity(String city) {
		List names = new ArrayList(Arrays.asList(getLastCities()));
		names.remove(city);
		names.add(0, city);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size() && i < 5; i++) {
			sb.append(names.get(i)).append(';');
		}
		dataSource.saveSysConfig("last_cities", sb.toString());
		dataSource.saveSysConfig("current_select_city", city);
	}

	/** Asks the server for the city of the point and keeps it as the located city. */
	public void importData(GeoPoint point, String city) {
		Response resp = dataSource.getRemoteClient().invoke("getLocateCity",
				Param.of("point", point.getLongitude() + "," + point.getLatitude()), Param.UNNOTIFY);
		if (resp.isSuccess() && resp.result instanceof Place) {
			Place located = (Place) resp.result;
			dataSource.saveSysConfig("located_city", JsonNode.toJson(located, placeMapper));
		} else if (!CodecUtil.isNullOrEmpty(city)) {
			Place located = new Place();
			located.setName(city);
			located.setVisible(true);
			dataSource.saveSysConfig("located_city", JsonNode.toJson(located, placeMapper));
		}
	}

	public Place getLocatedCity() {
		String json = config("located_city");
		return json.length() == 0 ? null : (Place) JsonNode.parse(json, placeMapper);
	}

	public Place getUserFilter() {
		return getLocatedCity();
	}

	public String[] getLastSearch() {
		return split(config("last_search"));
	}

	/** Sends the feedback text with its log; true when the server took it. */
	public boolean sendFeedback(String content, byte[] log) {
		Response resp = dataSource.getRemoteClient().invoke("feedback", Param.of("content", content),
				Param.of("log", log));
		return resp.isSuccess();
	}
}
