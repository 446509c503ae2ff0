/*
 * Checks that the location fix supplied in the test run reaches the main screen's system manager,
 * where CityVisibility reports it as the last city and position. Start.serve and Start.stop run
 * once around the whole class.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;

import com.norsato.Start;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's location fix as the app's own main screen receives it. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallersTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void theDeviceFixReachesTheMainScreensLocationListener() {
		BaseActivity main = (BaseActivity) RouteSearchTest.main(); // fix at 113.2572,23.1489
		CityVisibility cities = (CityVisibility) main.systemManager;
		assertEquals("广州", cities.getLastLocationCity());
		// The delta of 1e-6 compares each coordinate to six decimals, which is finer than the four
		// decimals of the fix.
		assertEquals(113.2572, cities.getLastLocationPosition().lng, 1e-6);
		assertEquals(23.1489, cities.getLastLocationPosition().lat, 1e-6);
	}
}
