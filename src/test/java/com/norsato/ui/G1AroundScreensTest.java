/*
 * Robolectric tests of the two around-me screens. Each test opens them through openAround, which
 * sets a location on LocationClient, holds back the locating task's AsyncTask work and then runs
 * it by hand, so the station list fills without waiting on the task's polls. The first test checks
 * AroundActivity's list, its map toggle and a walking route, then compares AroundNewActivity's
 * list and its page bridge with it. The second test turns a shake on the city tab into a started
 * AroundActivity and hands that screen's result back to the city tab's search tab. The third feeds
 * an empty walking result and checks that the progress dialog closes.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.traffic.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/** G1 "around me" screens: the stations around the device's fix, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class G1AroundScreensTest {
	/**
	 * Start.serve runs once before this class's tests and Start.stop once after all of them, so
	 * every screen opened here talks to the same served backend.
	 */
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * The screen opened at a fix by 体育西路. The host's clock does not wait in the locating task's
	 * one-second polls, so the task's work runs once the fix has reached it.
	 */
	static <T extends Activity> T openAround(Class<T> screen) {
		G1LineScreensTest.data();
		BDLocation fix = new BDLocation();
		fix.setLongitude(113.3218); // some 60 m from the station
		fix.setLatitude(23.1369);
		fix.setRadius(30);
		// The location is set before the screen is built, so the locating task that setup() starts
		// finds it when its held work runs below.
		LocationClient.setFix(fix);
		List<Runnable> work = new ArrayList<Runnable>();
		// Until the override is cleared, every AsyncTask executed queues its body in work instead
		// of running it, so no task body runs while the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		T around = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		Start.idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held bodies run on the test thread only after the normal executor is back, so any
		// task they start runs in the usual way.
		work.forEach(Runnable::run);
		ListView list = (ListView) around.findViewById(R.id.lvStation);
		// The test waits on the adapter itself, not on a count, because the list has no adapter at
		// all until the located stations arrive.
		Start.until(() -> list.getAdapter() != null);
		return around;
	}

	/**
	 * Builds a new row view for the position with no convertView and reads the TextView with the
	 * given id, so the value comes from the adapter's data rather than from a laid-out row.
	 */
	static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theScreensOpenShowingTheStationsAround() throws Exception {
		AroundActivity around = openAround(AroundActivity.class);
		assertEquals("我的附近", ((TextView) around.findViewById(R.id.tvHeaderTitle)).getText().toString());
		ListView list = (ListView) around.findViewById(R.id.lvStation);
		int count = list.getAdapter().getCount();
		assertEquals(2, count); // 体育西路 and 天河购物中心 are within a walk
		assertEquals("体育西路", row(list, 0, R.id.tvName));
		assertTrue(Integer.parseInt(row(list, 0, R.id.tvDistance).replace("米", "")) < 100);
		// After the toggle to the map, the map holds one overlay per listed station, which is why
		// its overlay count must equal the list count.
		around.findViewById(R.id.btnToggleView).performClick();
		BaiduMap map = ((MapView) around.findViewById(R.id.map)).getMap();
		assertEquals(count, map.getOverlays().size());
		// A click on list position 1 opens that station's menu dialog, and menu item 1 starts a
		// walking route search whose result adds overlays after the idle.
		list.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 步行至此
		Start.idle();
		assertEquals(count + 3, map.getOverlays().size()); // the walk's line and its two ends

		// The newer screen is opened at the same location, so its first row must name the first
		// station of the older screen's list.
		AroundNewActivity aroundNew = openAround(AroundNewActivity.class);
		ListView newList = (ListView) aroundNew.findViewById(R.id.lvStation);
		assertEquals(((Station) list.getAdapter().getItem(0)).getName(), row(newList, 0, R.id.tvName));
		assertTrue(Integer.parseInt(row(newList, 0, R.id.tvDistance).replace("米", "")) < 100);
		aroundNew.findViewById(R.id.btnToggleView).performClick();
		WebView web = (WebView) aroundNew.findViewById(R.id.webview);
		assertEquals("file:///android_asset/html/around.html", shadowOf(web).getLastLoadedUrl());
		Object js = shadowOf(web).getJavascriptInterface("norsato");
		// The bridge is reached only as an Object through the web view's shadow, so getStations is
		// called by reflection; the JSON array it returns has one entry per station in the list.
		assertEquals(count, new JSONArray((String) js.getClass().getMethod("getStations").invoke(js)).length());
		// a station tapped on the page gets the station's menu
		js.getClass().getMethod("alertDialog", int.class).invoke(js, 0);
		Start.idle();
		// Item 0 being 由此出发 identifies the station menu, the same one the list's item click opens.
		assertEquals("由此出发", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
	}

	@Test
	public void aStationAroundAShakePickedAsTheStartBecomesTheSearchStart() throws Exception {
		// The accelerometer is registered with the sensor manager's shadow before the city tab
		// opens, so the tab's listener can receive events from this sensor.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		G1StationScreensTest.data(); // a city chosen before
		InCityActivity city = G1InCityScreenTest.open();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With a plain host activity as its parent, the city tab's start-for-result lands on the
		// host's shadow, where the shake's intent is read below.
		shadowOf(city).setParent(host);
		Thread.sleep(2100); // a shake counts two seconds after the tab opened, on the wall clock
		// The single event is sent to every listener registered with the sensor manager; the
		// expected outcome is a started AroundActivity.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 45, 0, 0 }).build());
		ShadowActivity.IntentForResult shake = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(AroundActivity.class.getName(), shake.intent.getComponent().getClassName());

		// A new AroundActivity is opened here rather than from the recorded intent; only the
		// shake's request code is reused, when the result is dispatched.
		AroundActivity around = openAround(AroundActivity.class);
		ListView list = (ListView) around.findViewById(R.id.lvStation);
		// Position 0 is the nearest station, shown in the first test to be 体育西路, the name the
		// search tab's start field must show at the end.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 由此出发
		// Picking 由此出发 finishes the screen with RESULT_OK, and its result intent is the one handed
		// to the city tab below.
		assertTrue(around.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(around).getResultCode());

		// the host hands the result to the city tab; its current tab is what the host's
		// ActivityGroup shadow says it is
		((ShadowActivityGroup) Shadow.extract(city)).setCurrentActivity(city.getLocalActivityManager().getActivity("ShortSearchActivity"));
		// The shake's request code routes the result to the current tab, set just above to the
		// search tab, whose start field then shows the picked station.
		city.dispatchActivityResult(shake.requestCode, Activity.RESULT_OK, shadowOf(around).getResultIntent());
		TextView start = (TextView) city.getLocalActivityManager().getActivity("ShortSearchActivity").findViewById(R.id.tvStart);
		assertEquals("体育西路", start.getText().toString());
	}

	@Test
	public void aWalkWithNoRouteFoundTakesItsProgressAway() throws Exception {
		AroundActivity around = openAround(AroundActivity.class);
		((ListView) around.findViewById(R.id.lvStation)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 步行至此
		// WalkingRouteResult's List constructor is not public, so reflection builds a result with
		// an empty route list.
		java.lang.reflect.Constructor<WalkingRouteResult> answer = WalkingRouteResult.class.getDeclaredConstructor(List.class);
		answer.setAccessible(true);
		WalkingRouteResult none = answer.newInstance(new ArrayList<Object>());
		none.error = SearchResult.ERRORNO.RESULT_NOT_FOUND; // as the SDK answers when it finds no route
		// Called directly, as the route search's listener would be, after the menu click above has
		// started the walk and shown progressDialog.
		around.onGetWalkingRouteResult(none);
		assertFalse(around.progressDialog.isShowing());
	}
}
