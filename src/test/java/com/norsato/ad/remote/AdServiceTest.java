package com.norsato.ad.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norsato.DataSource;
import com.norsato.Start;
import com.norsato.ad.AdService;
import com.norsato.ad.Banner;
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
		assertNull("no banner for that place", ads.getBanner(2));
	}
}
