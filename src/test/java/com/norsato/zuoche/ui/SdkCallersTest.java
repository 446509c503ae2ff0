package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.WalkRouteResult;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.PoiRange;

import java.util.List;

import geo.Place;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The SDK stand-ins as the app's own screens call them. */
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

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void theDeviceFixReachesTheMainScreensLocationListener() {
		BaseActivity main = (BaseActivity) RouteSearchTest.main(); // fix at 113.2572,23.1489
		CityVisibility cities = (CityVisibility) main.systemManager;
		assertEquals("广州", cities.getLastLocationCity());
		assertEquals(113.2572, cities.getLastLocationPosition().lng, 1e-6);
		assertEquals(23.1489, cities.getLastLocationPosition().lat, 1e-6);
	}

	@Test
	public void poiSearchAndReverseGeocodeAnswerFromThePlaceFile() {
		RouteSearchTest.main();
		Intent intent = new Intent().putExtra("startDestParam", PoiRange.create(new PoiInfo(), new PoiInfo(), true));
		SearchActivity search = open(SearchActivity.class, intent);
		((TextView) search.findViewById(R.id.include_search_content)).setText("火车站");
		ListView matches = (ListView) search.findViewById(R.id.lv_match);
		RouteSearchTest.waitForRows(matches); // the input tips first
		search.findViewById(R.id.tv_SearchheadRight).performClick();
		for (long end = System.currentTimeMillis() + 10000; !(matches.getAdapter().getItem(0) instanceof PoiItem);) {
			assertTrue("no POI search answer", System.currentTimeMillis() < end);
			Start.idle();
		}
		PoiItem poi = (PoiItem) matches.getAdapter().getItem(0);
		assertEquals("广州火车站", poi.getTitle());
		assertEquals(23.1489, poi.getLatLonPoint().getLatitude(), 1e-6);

		// the map picker centres on the located place and names the POI nearest to it
		Activity map = open(PoiSelectMapActivity.class, new Intent());
		TextView address = (TextView) map.findViewById(R.id.select_poi_map_tv);
		for (long end = System.currentTimeMillis() + 10000; !address.getText().toString().startsWith("广州火车站");) {
			assertTrue("no address: " + address.getText(), System.currentTimeMillis() < end);
			Start.idle();
		}
	}

	@Test
	public void theWalkingRouteIsAsLongAsTheLineThroughItsPoints() {
		Start.launch(); // hands the location service to the screens that bind it
		Intent intent = new Intent().putExtra("startPoint", new Place(113.3228, 23.1325, 9998))
				.putExtra("destPoint", new Place(113.3213, 23.1366, 9998));
		PlanDetailWalkMapActivity walk = open(PlanDetailWalkMapActivity.class, intent);
		for (long end = System.currentTimeMillis() + 10000; walk.aMap.getPolylines().isEmpty();) {
			assertTrue("no route drawn", System.currentTimeMillis() < end);
			Start.idle();
		}
		List<LatLng> points = walk.aMap.getPolylines().get(0).getPoints();
		double length = 0;
		for (int i = 1; i < points.size(); i++) length += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
		WalkRouteResult route = ReflectionHelpers.getField(walk, "walkRouteResult");
		assertEquals(length, route.getPaths().get(0).getDistance(), 1);
		assertTrue(length > AMapUtils.calculateLineDistance(points.get(0), points.get(points.size() - 1)));
	}

	@Test
	public void anUnpaidAlipayOrderIsReportedToThePageAsCancelled() {
		BookingWebActivity booking = open(BookingWebActivity.class, new Intent());
		String pay = "http://127.0.0.1" + com.norsato.zuoche.fqa.FqaConstants.PAY_URL + "?cn=alipay&d=order1&callback=payDone";
		shadowOf(booking.webView).getWebViewClient().shouldOverrideUrlLoading(booking.webView, pay);
		for (long end = System.currentTimeMillis() + 10000; booking.payInProgress;) {
			assertTrue("no payment answer", System.currentTimeMillis() < end);
			Start.idle();
		}
		assertEquals("javascript:payDone(\"cancel\")", shadowOf(booking.webView).getLastLoadedUrl());
	}
}
