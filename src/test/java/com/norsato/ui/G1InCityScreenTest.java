/*
 * Robolectric tests of InCityActivity, the city tab, together with helpers that other test classes
 * call to open it. open marks the around guide as seen and turns off the SDK sandbox flag before
 * building the tab; tabsStart is the flag step on its own, reused by the host tests. One test
 * picks a city in the drop-down panel and checks the city service, the button and the recent-city
 * row. The other delivers a hotspot and checks the message mark and what the message button
 * starts.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.background.ReceiveServiceTest;
import com.norsato.system.CityService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The G1 city tab: its search tabs, the city panel and the message mark. */
@RunWith(RobolectricTestRunner.class)
public class G1InCityScreenTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static InCityActivity open() {
		// guide_around set to false marks the around guide as seen, so it does not cover the tab.
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit()
				.putBoolean("guide_around", false).commit();
		tabsStart();
		return Robolectric.buildActivity(InCityActivity.class).setup().get();
	}

	/**
	 * A tab starts through the host's activity thread, which asks about SDK sandbox activities
	 * only when this flag is on; the host can't answer that question.
	 */
	static void tabsStart() {
		// FEATURE_FLAGS is replaced with flags that answer false for every name, which turns the
		// sandbox flag off.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
	}

	@Test
	public void aCityChosenInThePanelBecomesTheCurrentCity() {
		DataSource ds = G1StationScreensTest.data();
		InCityActivity city = open();
		assertTrue(city.getLocalActivityManager().getActivity("ShortSearchActivity").getWindow().getDecorView().isShown());
		assertEquals("广州", ((TextView) city.findViewById(R.id.btnChangeCity)).getText().toString());

		city.findViewById(R.id.btnChangeCity).performClick();
		assertTrue(city.findViewById(R.id.dropdownPanel).isShown());
		((EditText) city.findViewById(R.id.txtCity)).setText("深");
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.lvCity);
		// With text typed, group 0 reports that no city matched instead of listing the hot cities.
		assertEquals("找不到\"深\"的相关城市", list.getExpandableListAdapter().getGroup(0));
		((EditText) city.findViewById(R.id.txtCity)).setText("");
		assertEquals("热门城市", list.getExpandableListAdapter().getGroup(0));
		list.performItemClick(null, 5, 0); // its fifth city
		// The picked city goes first in the last cities, replaces the button text and closes the
		// panel, as the assertions below check.
		assertEquals("深圳", ((CityService) ds.getService(CityService.class)).getLastCities()[0]);
		assertEquals("深圳", ((TextView) city.findViewById(R.id.btnChangeCity)).getText().toString());
		assertTrue(!city.findViewById(R.id.dropdownPanel).isShown());
		// Child 1 of the recent-city box holds the newest city.
		assertEquals("深圳", ((TextView) ((android.view.ViewGroup) city.findViewById(R.id.boxLastCity)).getChildAt(1)).getText().toString());
	}

	@Test
	public void aHotspotReceivedShowsTheMessageMark() {
		G1StationScreensTest.data();
		InCityActivity city = open();
		assertEquals(View.GONE, city.findViewById(R.id.tvMessageCount).getVisibility());
		ReceiveServiceTest.hotspotReceived();
		// Idling the main looper lets the tab handle the received hotspot before its mark is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, city.findViewById(R.id.tvMessageCount).getVisibility());
		city.findViewById(R.id.btnMessage).performClick();
		assertEquals(HotspotActivity.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
	}
}
