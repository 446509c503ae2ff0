package com.norsato.system;

import com.norsato.geo.Place;

import java.util.List;

/**
 * The account and city state the G1 screens read through BaseActivity.userSession: the current
 * user, the city lists, feedback and the OAuth2 bindings of the sharing screen.
 */
public interface CityService {

	ZuocheUser getCurrentUser();

	/** The current user, or the guest when nobody is logged in; never null. */
	ZuocheUser getUser();

	void setCurrentUser(ZuocheUser user);

	/** Reattaches a user reloaded after the process was recreated. */
	void setMembershipExpiry(ZuocheUser user);

	ZuocheUser register(String loginName, String password, String nickname);

	/** The visible cities (Place: name, province, keyword). */
	List getCities();

	/** The chosen cities, most recent first. */
	String[] getLastCities();

	String[] getRecentCityNames();

	/** The city of the last device fix, or null. */
	Place getLocatedCity();

	void setCurrentCity(String city);

	/** Start and destination of the last route search, or an empty array. */
	String[] getLastSearch();

	boolean sendFeedback(String content, byte[] log);

	OAuth2User getOAuth2User(String platform);

	OAuth2User getUserByPlatform(String platform);

	/** Saves the bound share channels as ids ending in ';', e.g. "1;3;". */
	void saveBindWays(String ways);

	/** The saved share channel ids (Integer). */
	List getBindChannels();
}
