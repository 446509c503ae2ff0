/*
 * Holds a registered user's profile, counters and password, bound to a UserAvatarStore that saves
 * the record and loads the avatar. Only setLoginName and setPassword call persistChanges; the
 * other setters only change fields, and save hands the whole record to the store's saveUserRecord.
 * The user's id comes from the persistence key rather than from a field.
 */
package com.norsato.system;

import app.cache.core.CodecUtil;

import android.graphics.Bitmap;

import com.norsato.system.store.UserAvatarStore;
import app.value.ResolverFactory;
import com.norsato.tern.ext.AbstractPersistent;

import java.util.Date;

/**
 * 普通zuoche注册用户。
 * 
 */
public class ZuocheUser extends AbstractPersistent {
	/**
	 * Computed once at class initialization by hashing a fixed literal with CodecUtil.md5Utf8.
	 */
	public static final String DECODED_VALUE = CodecUtil.md5Utf8("503df1005");
	private String loginName;// 登录名
	private String nickname;// 昵称
	private String password; // 密码
	private String address;// 所在地
	private String info;// 个人说明
	private int attCount;// 关注数
	private int topicCount;// 路书数
	private Date lastLogin;

	/**
	 * Used by the mapper when loading a record; it passes false to the superclass where the other
	 * constructor passes true, and n is ignored.
	 */
	public ZuocheUser(UserAvatarStore s, String id, byte n) {
		super(s, id, false);
	}

	public ZuocheUser(UserAvatarStore s, String id) {
		super(s, id, true);
	}

	public final void setLoginName(String loginName) {
		this.loginName = loginName;
		persistChanges();
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final void setPassword(String password) {
		this.password = password;
		persistChanges();
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final void setInfo(String info) {
		this.info = info;
	}

	public final void setAttCount(int attCount) {
		this.attCount = attCount;
	}

	public final void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public final void save() {
		((UserAvatarStore)getProvider()).saveUserRecord(this);
	}

	public final String getLoginName() {
		return loginName;
	}

	public final String getNickname() {
		return nickname;
	}

	public final String getPassword() {
		return password;
	}

	public final String getAddress() {
		return address;
	}

	public final String getInfo() {
		return info;
	}

	public final int getAttCount() {
		return attCount;
	}

	public final int getTopicCount() {
		return topicCount;
	}

	/**
	 * The avatar is requested from the store by the key's id on each call; this object keeps no
	 * copy.
	 */
	public final Bitmap getAvatar() {
		return ((UserAvatarStore) getProvider()).loadAvatar(getKey()
				.getId());
	}

	@Override
	public final void onChanged(ResolverFactory s) {
		super.onChanged(s);
	}

	public final String getUserId() {
		return getKey().getId();
	}

	public final boolean isTrialAccount() {
		// Uses getPlainId rather than getId, so the two fixed names are compared against the plain
		// form of the key.
		String userId = getKey().getPlainId();
		return "trial".equals(userId) || "android".equals(userId);
	}

	public final Date getLastLogin() {
		return lastLogin;
	}

	public final void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public final boolean hasPasswordLogin() {
		// Example: a trial account with a password still returns false, and so does a regular
		// account whose password is null or empty.
		return !isTrialAccount() && !CodecUtil.isNullOrEmpty(password);
	}
}
