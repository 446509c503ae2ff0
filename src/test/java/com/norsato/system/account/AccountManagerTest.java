/*
 * Tests AccountManager as the application's DataSource hands it out, registered under both
 * UserStore and CityService. The first test tries a wrong password, inspects the guest state, logs
 * a user in with setCurrentUser and logs out. The second registers the same number twice, records
 * city choices, sets a located point and sends feedback.
 */
package com.norsato.system.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norsato.DataSource;
import com.norsato.Start;
import com.norsato.system.CityService;
import com.norsato.system.UserStore;
import com.norsato.system.ZuocheUser;
import com.norsato.traffic.TrafficRepository;
import com.norsato.zuoche.ZuocheApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 accounts through the application's DataSource against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Each call reads the DataSource from the current Robolectric application rather than keeping
	 * one in a field.
	 */
	static DataSource data() {
		return ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource();
	}

	@Test
	public void loginSignsTheUserInAndLogoutDropsIt() {
		DataSource ds = data();
		AccountManager accounts = (AccountManager) ds.getService(UserStore.class);
		assertSame("the screens' CityService is the account service", accounts, ds.getService(CityService.class));

		assertNull("a wrong password is refused", accounts.getUserByLogin("13800000000", "bad"));
		ZuocheUser guest = accounts.getUser();
		// With nobody logged in, getUser still returns a user, a trial account, rather than null.
		assertTrue("nobody logged in: the guest", guest.isTrialAccount());
		assertFalse(accounts.isLoggedIn());
		assertNotNull("the guest's database holds the traffic data", ds.getService(TrafficRepository.class));

		ZuocheUser user = accounts.getUserByLogin("13800000000", "123456");
		assertNotNull(user);
		// The user returned by getUserByLogin is made current here; isLoggedIn, the session key
		// and getLastUser are checked only after this step.
		accounts.setCurrentUser(user);
		assertTrue(accounts.isLoggedIn());
		// The session key equals the login name of the current user, 13800000000.
		assertEquals("13800000000", accounts.getSessionKey());
		assertEquals("the last login is found again", user.getUserId(), accounts.getLastUser().getUserId());

		// After logout neither getLastUser nor getCurrentUser returns a user, so the next start of
		// the app begins as the guest.
		accounts.logout();
		assertFalse(accounts.isLoggedIn());
		assertNull("a logged-out user does not log in by itself", accounts.getLastUser());
		assertNull(accounts.getCurrentUser());
	}

	@Test
	public void registrationAndCityChoices() {
		AccountManager accounts = (AccountManager) data().getService(UserStore.class);
		ZuocheUser user = accounts.register("13900000001", "abc123", "新人");
		assertNotNull("a new account logs in", user);
		assertNull("an account is registered once", accounts.register("13900000001", "x", "又一个"));

		// Choosing 广州, 深圳 and 广州 again leaves two entries with the latest first: a repeated city
		// moves to the front instead of appearing twice.
		accounts.setCurrentCity("广州");
		accounts.setCurrentCity("深圳");
		accounts.setCurrentCity("广州");
		assertEquals("[广州, 深圳]", java.util.Arrays.toString(accounts.getLastCities()));
		assertEquals("the hotspot pull sends the chosen city", "广州", accounts.getLoginNames()[0]);

		// importData with this point sets the located city to 深圳, separately from the chosen city
		// 广州 that getLoginNames reports.
		accounts.importData(com.norsato.geo.GeoPoint.create(114.06, 22.54), null);
		assertEquals("深圳", accounts.getLocatedCity().getName());
		assertTrue(accounts.sendFeedback("好用", new byte[] { 1, 2 }));
	}
}
