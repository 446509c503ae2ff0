/*
 * Drives the start picker as the travel screen launches it, with a city and destination already
 * set, and checks both its first view and the path from a typed search to the plan list. A picked
 * start leaves with the fixed destination as the START and DEST extras of the PlanListActivity
 * intent. It is also recorded in the start history, which is read through the data store's
 * Plannable service.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.place.TrafficPlace;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start picker the travel screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchStartTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** Opened as the travel screen opens it: the city and the destination already chosen. */
	static SearchStartActivity open() {
		// Called before the activity is built, so whatever it binds is in place when setup runs
		// create, start and resume.
		Start.bindLocation();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchStartActivity.class)
				.putExtra("city", "广州").putExtra("destvo", new TrafficPlace("113.3228,23.1325", "天河购物中心"));
		return Robolectric.buildActivity(SearchStartActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheCityAndTheCommonPlaces() {
		SearchStartActivity search = open();
		assertEquals("当前在广州搜索，可输入城市名搜其他城市地点", search.noticeContent.getText().toString());
		TextView home = (TextView) search.findViewById(R.id.coment_list_item_place);
		assertEquals("家", home.getText().toString());
	}

	@Test
	public void choosesAStartFromTheFoundPlacesAndPlansToTheDestination() {
		SearchStartActivity search = open();
		RegisterTest.type(search, R.id.include_search_content, "东站");
		ListView list = search.historyList;
		// Waits until the list has switched to poiAdapter and holds at least one result; checking
		// only the count could pass while the list still shows other content.
		Start.until(() -> list.getAdapter() == search.poiAdapter && list.getAdapter().getCount() > 0);
		// Clicks position 0, the first found place, passing a row view taken from the adapter
		// itself.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent plan = shadowOf(search).getNextStartedActivity();
		assertEquals(PlanListActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("广州东站", ((TrafficPlace) plan.getSerializableExtra("START")).getName());
		assertEquals("天河购物中心", ((TrafficPlace) plan.getSerializableExtra("DEST")).getName());
		// Besides starting the plan list, the picker sets result code 111 for the screen that
		// opened it.
		assertEquals(111, shadowOf(search).getResultCode());
		TrafficRepository traffic = (TrafficRepository) ((ZuocheApplication) RuntimeEnvironment.getApplication())
				.getDataStore().getService(com.norsato.zuoche.traffic.Plannable.class);
		boolean kept = false;
		// listSearchModes(true) is read as the start history; any entry named 广州东站 sets kept, so
		// duplicates do no harm.
		for (SearchMode mode : traffic.listSearchModes(true)) {
			kept |= "广州东站".equals(mode.getName());
		}
		assertTrue("the start is in the start history", kept);
	}
}
