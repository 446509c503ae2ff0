/*
 * Robolectric tests of the places and hotspot screens. They check that each screen opens with its
 * expected text, that a point picked through the map page's bridge is returned, that the map
 * picker opens with no location, that a place picked on the map is saved as home through three
 * screens, and that a hotspot is listed and marked read. open builds a screen from a plain Intent,
 * text reads a TextView, and page calls a bridge method by name after checking that it carries
 * @JavascriptInterface. In the home test each result is handed back by hand with receiveResult,
 * since started activities are only recorded.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.background.ReceiveServiceTest;
import com.norsato.sns.Hotspot;
import com.norsato.sns.SnsService;
import com.norsato.system.CityService;
import com.norsato.traffic.Poi;
import com.norsato.traffic.TrafficRepository;
import com.norsato.zuoche.ZuocheApplication;

import java.lang.reflect.Method;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 places and hotspot screens opened by the host on the G1 data layer and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class G1PlacesScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * setup() takes the screen through create, start and resume before it is returned.
	 */
	static Activity open(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theScreensOpenWithTheirContent() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		CityService cities = (CityService) app.getDataSource().getService(CityService.class);
		// The current city is set first, so the place editor's city button shows it.
		cities.setCurrentCity("广州");
		Activity attention = open(AttentionActivity.class);
		// AttentionActivity fills its tips asynchronously, so the test waits for the expected
		// text.
		Start.until(() -> "没有已关注的线路".equals(text(attention, R.id.tvTips)));
		assertEquals("登录后可同步关注的线路到示例站", text(attention, R.id.tvSyncTips));
		assertEquals("140/140", text(open(InterestingEditActivity.class), R.id.tvTips));
		assertEquals("广州", text(open(CommonPoiEditActivity.class), R.id.btnChangeCity));
		assertEquals("选择地点", text(open(CommonPoiMapNewActivity.class), R.id.tvHeaderTitle));
		assertEquals("消息中心", text(open(HotspotActivity.class), R.id.tvHeaderTitle));
	}

	@Test
	public void aPointPickedOnTheMapPageIsReturned() throws Exception {
		Activity picker = open(CommonPoiMapNewActivity.class);
		Object js = shadowOf((WebView) picker.findViewById(R.id.webview)).getJavascriptInterface("norsato");
		// backData hands over the page's point as longitude,latitude text; the OK click then asks
		// for its address, which reserveParseAddressSuccess answers, and only then is the result
		// set.
		page(js, "backData", "113.3,23.1");
		picker.findViewById(R.id.btnOk).performClick();
		page(js, "reserveParseAddressSuccess", "北京路", "广州", "北京路");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("北京路", shadowOf(picker).getResultIntent().getStringExtra("caption"));
	}

	/** Calls the bridge as a page does: a page reaches only the methods marked for it. */
	static void page(Object js, String name, Object... args) throws Exception {
		// Every public method with that name is checked and invoked with the same arguments, so
		// each overload must carry the annotation; a name with no method does nothing.
		for (Method m : js.getClass().getMethods())
			if (m.getName().equals(name)) {
				assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
				m.invoke(js, args);
			}
	}

	@Test
	public void theMapPickerOpensWithoutAFix() {
		LocationClient.setFix(null); // the device has had no fix
		assertEquals("选择地点", text(open(CommonPoiMapActivity.class), R.id.tvHeaderTitle));
	}

	@Test
	public void aPlacePickedOnTheMapIsSavedAsHome() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication(); // a new user: no city chosen
		BDLocation fix = new BDLocation();
		fix.setLongitude(113.3293);
		fix.setLatitude(23.1385);
		fix.setRadius(30);
		LocationClient.setFix(fix);
		// An empty listener is added and the main looper idled before any screen opens, so the
		// location set above is delivered first.
		app.getLocationProvider().addListener(f -> { });
		Start.idle();

		Activity places = open(CommonPoiActivity.class);
		ListView list = (ListView) places.findViewById(R.id.lvPoi);
		// Row 0 of the place list is the home slot, as the assertions on item 0 at the end show.
		list.performItemClick(null, 0, 0);
		Activity edit = Start.next(places);
		assertEquals("北京", text(edit, R.id.btnChangeCity)); // the city the app is in
		((ListView) edit.findViewById(R.id.lvPoi)).performItemClick(null, 0, 0);
		CommonPoiMapActivity map = (CommonPoiMapActivity) Start.next(edit);
		// A long click on the map picks the point; OK then finishes the map screen, which the test
		// waits for.
		map.onMapLongClick(new LatLng(23.1385, 113.3293));
		map.findViewById(R.id.btnOk).performClick();
		Start.until(map::isFinishing);
		// Results are handed back by hand in order, map to editor and then editor to places,
		// because the editor finishes only after it has the map's result.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
				shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Start.until(edit::isFinishing);
		shadowOf(places).receiveResult(shadowOf(places).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		// The list's first item and the first stored Poi both carry the display name; the custom
		// name is the address looked up for the picked point.
		Poi home = (Poi) list.getAdapter().getItem(0);
		assertEquals("我的家", home.getDisplayName());
		assertEquals("广东省广州市天河区天河路208号", home.getCustomName());
		Poi kept = (Poi) ((TrafficRepository) app.getDataSource().getService(TrafficRepository.class))
				.listAll(Poi.class, -1).get(0);
		assertEquals("我的家", kept.getDisplayName());
	}

	@Test
	public void aHotspotFromTheServerIsListedAndRead() {
		// The hotspot is received before the screen opens, so the list holds it when the screen is
		// created.
		ReceiveServiceTest.hotspotReceived();
		DataSource ds = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource();

		Activity hotspots = open(HotspotActivity.class);
		ListView list = (ListView) hotspots.findViewById(R.id.lvHotspot);
		Hotspot spot = (Hotspot) list.getAdapter().getItem(0);
		assertEquals("地铁1号线", spot.getSubject());
		list.performItemClick(null, 0, 0);
		Activity detail = Start.next(hotspots);
		assertEquals("地铁1号线", text(detail, R.id.tvSubject));
		assertTrue(text(detail, R.id.tvContent).length() > 0);
		// Opening the detail marks the hotspot as read, which leaves no unread hotspots.
		assertEquals(0, ((SnsService) ds.getService(SnsService.class)).countUnreadHotspots());
	}
}
