/*
 * Contract for the account back end: logging in by name and password, checking tokens and
 * signatures, finding, creating, saving and deleting registered users by id and OAuth2 users by
 * nickname, and tracking the current session. It also lists users as a list, a paged cursor or
 * login names, and imports data tied to a GeoPoint.
 */
package com.norsato.system;

import com.norsato.geo.GeoPoint;
import com.norsato.geo.Place;
import app.value.PagedIterator;

import java.util.List;

public interface UserStore {

	String getSessionToken();

	boolean verifyToken(byte[] token);

	int getUserCount();

	Place getUserFilter();

	ZuocheUser getUserByLogin(String loginName, String password);

	boolean verifySignature(String text, byte[] signature);

	ZuocheUser getUserById(String userId);
	void deleteUserById(String userId);//删除注册用户

	OAuth2User getOAuth2User(String nickname);
	void deleteOAuth2User(String nickname);//删除OAuth2用户

	ZuocheUser createUser(
			String loginName, String nickname, String password);
	void saveUser(ZuocheUser user);
	void updateUser(ZuocheUser user);

	void setMaxUsers(int n);
	
	void logout();
	boolean isLoggedIn();
	ZuocheUser getCurrentUser();
	String getSessionKey();
	PagedIterator getUserCursor();
	List getUserList();
	List getOAuthUsers();
	void clearUsers();
	void importData(GeoPoint lp, String data);
	String getUserSummary(boolean sort);
	String[] getLoginNames();

	ZuocheUser getLastUser();
	ZuocheUser getGuestUser();
	
}
