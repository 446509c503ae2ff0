/*
 * Storage service for registered users: saves a user record and loads an avatar by user id.
 */
package com.norsato.system.store;

import android.graphics.Bitmap;

import com.norsato.system.ZuocheUser;
import com.norsato.tern.ext.HandlerLookup;

public interface UserAvatarStore extends HandlerLookup {

	public void saveUserRecord(ZuocheUser user);

	/**
	 * 加载指定用户的头像。
	 * @param id 用户id
	 * @return 头像图片
	 */
	public Bitmap loadAvatar(String id);

}
