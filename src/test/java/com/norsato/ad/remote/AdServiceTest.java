package com.norsato.ad.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norsato.DataSource;
import com.norsato.Start;
import com.norsato.ad.AdService;
import com.norsato.ad.Banner;
import com.norsato.ad.RecmdApp;
import com.norsato.zuoche.ZuocheApplication;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 ads from the stand-in: the banner of a place, the recommended apps and their pictures. */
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

	@Test
	public void recommendedAppsOfThePlaceButThisOneWithTheirLogos() {
		AdService ads = ads();
		List apps = ads.getRecommendApps(RuntimeEnvironment.getApplication());
		assertEquals(1, apps.size());
		RecmdApp app = (RecmdApp) apps.get(0);
		assertEquals("公交到站", app.getName());
		assertNotNull(ads.loadBitmap(RuntimeEnvironment.getApplication(), app.getUrl()));
		assertNull(ads.loadBitmap(RuntimeEnvironment.getApplication(), "nopicture"));
	}
}
