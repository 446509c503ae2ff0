/*
 * Runs the ad service of the application's data source against the StubServer that Start starts.
 * It looks up banners by place, and checks that a coupon's favourite date comes back from the
 * repository as its record date.
 */
package com.norsato.ad.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norsato.DataSource;
import com.norsato.Start;
import com.norsato.ad.AdService;
import com.norsato.ad.Banner;
import com.norsato.ad.Coupon;
import com.norsato.zuoche.ZuocheApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 ads from the server: the banner of a place with its picture. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static AdService ads() {
		DataSource ds = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource();
		return (AdService) ds.getService(AdService.class);
	}

	@Test
	public void bannerOfAPlaceComesWithItsPicture() {
		AdService ads = ads();
		Banner banner = ads.getBanner(1);
		assertNotNull(banner.loadImage());
		// Place 2 has no banner on the server, so getBanner returns null instead of throwing.
		assertNull("no banner for that place", ads.getBanner(2));
	}

	@Test
	public void aCouponsFavouriteDateComesBackAsItsRecordDate() {
		// The cast reaches the remote implementation's imageLoader, which the Coupon constructor
		// takes.
		Coupon coupon = new Coupon(((com.norsato.ad.remote.AdService) ads()).imageLoader, "c1");
		java.util.Date favourite = new java.util.Date(1500000000000L);
		coupon.setFavDate(favourite);
		coupon.setEndTime(new java.util.Date(1600000000000L));
		coupon.flush();
		com.norsato.mobile.persistence.SqliteStore coupons = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource().getRepository(Coupon.class);
		// The assertion reads c1 through the repository after clear(). The favourite and end dates
		// are different instants, so a mix-up between them shows.
		coupons.clear();
		assertEquals(favourite, ((Coupon) coupons.get("c1")).getRecordDate());
	}
}
