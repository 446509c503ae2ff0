/*
 * Tests bus line search, station search and nearby stations from the main screen's travel tab, and
 * holds helpers the other screen tests share. main clears the first-start and privacy flags, sets
 * a location fix and blanks the last located city, then launches the app and waits until the city
 * is set again. open clicks a travel option and returns the next screen, search types words and
 * presses the header button, texts reads one TextView per row, and back delivers a finished
 * screen's result. queryThreads counts the search screens' query threads from live stack traces.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Bus lines, stations and nearby stations, from the main screen's travel tab. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** The main screen with the device at (lng, lat), once the app has looked up its city. */
	static Activity main(double lng, double lat) {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		// Both flags are set false before launch; commit writes them right away, so the launch
		// reads the new values.
		app.getPrefs().edit().putBoolean("firststart", false).putBoolean("showprivacyagreement", false).commit();
		AMapLocation fix = new AMapLocation("gps");
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		// The fix is set before launch because the wait below depends on the app finding a city
		// from it.
		AMapLocationClient.setFix(fix);
		CityVisibility cities = (CityVisibility) app.getDataStore().getService(com.norsato.zuoche.system.SystemProvider.class);
		// Blanking the city first matters: a city left by an earlier test would end the wait at
		// once.
		cities.setLastLocationCity("");
		Activity main = Start.next(Start.launch());
		Start.until(() -> !cities.getLastLocationCity().isEmpty());
		return main;
	}

	static Activity open(Activity main, int option) {
		main.findViewById(option).performClick();
		return Start.next(main);
	}

	static ListView search(Activity screen, String words) {
		((TextView) screen.findViewById(R.id.include_search_content)).setText(words);
		screen.findViewById(R.id.tv_SearchheadRight).performClick();
		return (ListView) screen.findViewById(R.id.search_start_view_history_list);
	}

	static List<String> texts(ViewGroup rows, int id) {
		List<String> r = new ArrayList<String>();
		if (rows instanceof ListView) {
			ListView list = (ListView) rows;
			// For a ListView each row is built through the adapter's getView with no recycled
			// view, so rows off screen are read too. Any other ViewGroup is read from its current
			// children. A row without the id throws NullPointerException.
			for (int i = 0; i < list.getAdapter().getCount(); i++) r.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
			return r;
		}
		for (int i = 0; i < rows.getChildCount(); i++) r.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
		return r;
	}

	/** Hands the result the screen finished with to the screen that started it. */
	static void back(Activity from, Activity to) {
		ShadowActivity shadow = Shadows.shadowOf(from);
		// The sender must already be finishing, so a screen that never finished fails here and not
		// at a later assertion.
		assertTrue(from.isFinishing());
		// The sender's own intent is passed as the request intent, together with the result code
		// and data its shadow recorded.
		Shadows.shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void lineSearchByPartOfItsNameShowsTheLinesStations() {
		Activity search = open(main(113.2740, 23.1270), R.id.travel_view_bus);
		((TextView) search.findViewById(R.id.include_search_content)).setText("B");
		ListView list = (ListView) search.findViewById(R.id.search_start_view_history_list);
		// the input tips come while typing, then the search lists the lines with their ends
		Start.until(() -> list.getAdapter() instanceof SearchTipAdapter && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("北京路—广州火车站", "体育西路—花城广场"), texts(list, R.id.search_tip_address));
		search.findViewById(R.id.tv_SearchheadRight).performClick();
		Start.until(() -> list.getAdapter() instanceof CourseListAdapter && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("B1路", "B2路"), texts(list, R.id.search_bus_list_item_title));
		// Row 0 is B1路, whose detail page is checked next.
		list.performItemClick(null, 0, 0);
		Activity detail = Start.next(search);
		ViewGroup box = (ViewGroup) detail.findViewById(R.id.course_detial_msg_station_box);
		Start.until(() -> box.getChildCount() > 0);
		assertEquals(Arrays.asList("北京路", "农讲所", "越秀公园", "广州火车站"), texts(box, R.id.course_detail_msg_station_name));
		assertEquals("06:30", ((TextView) detail.findViewById(R.id.course_detial_msg_start_time)).getText().toString());
		assertEquals("2元", ((TextView) detail.findViewById(R.id.course_detial_msg_fare)).getText().toString());
		// 农讲所 is also on metro line 1: its row shows it, and its page lists both lines
		assertEquals("地铁1号线", ((TextView) ((ViewGroup) box.getChildAt(1).findViewById(R.id.course_detail_msg_subways)).getChildAt(0)).getText());
		// Child 1 of the station box is 农讲所, in the order asserted above.
		box.getChildAt(1).findViewById(R.id.course_detail_option_view).performClick();
		Activity station = Start.next(detail);
		ListView lines = (ListView) station.findViewById(R.id.search_start_view_history_list);
		Start.until(() -> lines.getAdapter() != null);
		// The station page lists the metro line first, then the bus line.
		assertEquals(Arrays.asList("地铁1号线", "B1路"), texts(lines, R.id.search_bus_list_item_title));
	}

	@Test
	public void searchScreensEndTheirQueryThreadOnPauseAndStartOneOnResume() {
		// Each screen is measured against its own starting count, so threads already running from
		// the other screen or earlier tests do not skew the result.
		for (Class<? extends Activity> screen : Arrays.asList(SearchCourseActivity.class, SearchStationActivity.class)) {
			int before = queryThreads();
			// setup resumes the screen and pause follows at once, so the count must fall back to
			// the starting count.
			ActivityController<? extends Activity> search = Robolectric.buildActivity(screen).setup().pause();
			Start.until(() -> queryThreads() == before);
			search.resume();
			// Resume must add exactly one thread, so a screen that started a second thread without
			// ending the first would fail here.
			Start.until(() -> queryThreads() == before + 1);
		}
	}

	/** Threads running a search screen's keyword queries, found by their stacks. */
	static int queryThreads() {
		int n = 0;
		// A thread is counted once, at its first frame from either class, thanks to the break.
		// Matching by class-name suffix also catches nested classes such as
		// Outer$SearchCourseThread.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().endsWith("SearchCourseThread") || frame.getClassName().endsWith("SearchStationQueryThread")) {
					n++;
					break;
				}
		return n;
	}

	@Test
	public void stationSearchShowsTheLinesAtAStation() {
		Activity search = open(main(113.2740, 23.1270), R.id.travel_view_sstation);
		ListView list = search(search, "东山");
		Start.until(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Activity station = Start.next(search);
		ListView lines = (ListView) station.findViewById(R.id.search_start_view_history_list);
		Start.until(() -> lines.getAdapter() != null);
		assertEquals(Arrays.asList("地铁1号线"), texts(lines, R.id.search_bus_list_item_title));
	}

	@Test
	public void nearbyStationsAreSortedByDistance() {
		// A different fix from the other tests, so the order and walking distances below depend on
		// this point.
		Activity search = open(main(113.3225, 23.1330), R.id.travel_view_sstation);
		search.findViewById(R.id.search_station_view_option).performClick();
		Activity near = Start.next(search);
		ListView list = (ListView) near.findViewById(R.id.search_start_view_history_list);
		Start.until(() -> list.getAdapter() != null);
		// 63 m before 418 m is the ascending order the test name refers to. Names and distances
		// come from separate row views, read in the same row order.
		assertEquals(Arrays.asList("广州天河购物中心", "广州体育西路"), texts(list, R.id.search_station_list_item_name));
		assertEquals(Arrays.asList("步行约 63 米", "步行约 418 米"), texts(list, R.id.search_station_list_item_walkdistance));
		near.findViewById(R.id.v_headRight).performClick();
		StationNearMapActivity map = (StationNearMapActivity) Start.next(near);
		// markers stays null until the map screen has placed them, so the test waits on it before
		// indexing.
		Start.until(() -> map.markers != null);
		assertEquals("广州天河购物中心", ((com.amap.api.maps.model.Marker) map.markers.get(0)).getTitle());
		// onMarkerClick is called directly instead of simulating a tap. Marker 1 must open the
		// 广州体育西路 screen, whose header is checked.
		map.onMarkerClick((com.amap.api.maps.model.Marker) map.markers.get(1));
		assertEquals("广州体育西路", ((TextView) Start.next(map).findViewById(R.id.tvHeaderTitle)).getText());
	}
}
