/*
 * Drives the bus-line, station and metro screens from a main screen whose location fix is set to
 * one point. It checks three things: picking another city changes the title city, the line results
 * and the metro map URL; a screen opened later keeps that city; and a query with no match switches
 * to the not-found view. Each test builds its screens with the LinesTest helpers: main, open,
 * texts to read row labels, and back to hand a finished screen's result to its caller. The class
 * runs Start.serve once before its tests and Start.stop once after them.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The city the line, station and metro searches use, and a search that finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {
	/**
	 * Runs once before the first test, so all three tests share what Start.serve sets up.
	 */
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	/**
	 * Pairs with serve and runs once after the last test.
	 */
	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void choosingACityChangesTheCityTheSearchesUse() {
		// The first assertion on the city screen expects 广州 as the current city for this fix.
		Activity main = LinesTest.main(113.2740, 23.1270);
		Activity search = LinesTest.open(main, R.id.travel_view_bus);
		search.findViewById(R.id.search_bug_change_view).performClick();
		Activity cities = Start.next(search);
		assertEquals("广州", ((TextView) cities.findViewById(R.id.search_bus_title_city)).getText());
		ListView list = (ListView) cities.findViewById(R.id.lv_citys);
		// The row is found by its title text rather than by a fixed position, so the click follows
		// 深圳 wherever the list puts it.
		list.performItemClick(null, LinesTest.texts(list, R.id.title).indexOf("深圳"), 0);
		// The city screen's result is not delivered by itself in this test, so back passes it to
		// the search screen before its title is read.
		LinesTest.back(cities, search);
		assertEquals("深圳", ((TextView) search.findViewById(R.id.search_bus_title_city)).getText());
		((TextView) search.findViewById(R.id.include_search_content)).setText("M");
		ListView lines = (ListView) search.findViewById(R.id.search_start_view_history_list);
		// Typing alone fills the list with SearchTipAdapter tips, and pressing the header button
		// swaps in CourseListAdapter. Each wait therefore checks the adapter type as well as the
		// count; otherwise the earlier tip rows would end the second wait at once.
		Start.until(() -> lines.getAdapter() instanceof SearchTipAdapter && lines.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("M101路"), LinesTest.texts(lines, R.id.search_tip_name));
		search.findViewById(R.id.tv_SearchheadRight).performClick();
		Start.until(() -> lines.getAdapter() instanceof CourseListAdapter && lines.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("M101路"), LinesTest.texts(lines, R.id.search_bus_list_item_title));
		// a search screen opened later keeps the chosen city
		Activity stations = LinesTest.open(main, R.id.travel_view_sstation);
		assertEquals("深圳", ((TextView) stations.findViewById(R.id.search_station_title_city)).getText());
	}

	@Test
	public void searchWithNoMatchShowsTheEmptyState() {
		// The wait is on the not-found view becoming visible, and the found view must then be
		// GONE, not merely INVISIBLE.
		Activity search = LinesTest.open(LinesTest.main(113.2740, 23.1270), R.id.travel_view_bus);
		LinesTest.search(search, "99路");
		View none = search.findViewById(R.id.search_nofound_view);
		Start.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.search_found_view).getVisibility());
	}

	@Test
	public void metroMapFollowsTheChosenCity() {
		Activity subway = LinesTest.open(LinesTest.main(113.2740, 23.1270), R.id.travel_view_subway);
		// The shadow records each URL the WebView is asked to load, so the map's city can be read
		// from the last one without rendering anything.
		ShadowWebView web = Shadows.shadowOf((WebView) subway.findViewById(R.id.travel_subway_view_webview));
		Start.until(() -> web.getLastLoadedUrl() != null);
		assertTrue(web.getLastLoadedUrl().endsWith("name=%E5%B9%BF%E5%B7%9E")); // 广州
		subway.findViewById(R.id.travel_subway_view_select).performClick();
		Activity cities = Start.next(subway);
		ListView list = (ListView) cities.findViewById(R.id.subway_select_city);
		// texts calls getAdapter().getCount(), so reading the metro city list before its adapter
		// is set would fail on null.
		Start.until(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("广州", "深圳", "北京"), LinesTest.texts(list, R.id.metrocity_select_item_name));
		// Position 1 is 深圳 in the order asserted just above.
		list.performItemClick(null, 1, 0);
		LinesTest.back(cities, subway);
		// The same shadow now reports the 深圳 URL, so handing back the result is enough to reload
		// the map.
		assertTrue(web.getLastLoadedUrl().endsWith("name=%E6%B7%B1%E5%9C%B3")); // 深圳
		assertEquals("深圳", ((TextView) subway.findViewById(R.id.travel_subway_view_select_city)).getText());
	}
}
