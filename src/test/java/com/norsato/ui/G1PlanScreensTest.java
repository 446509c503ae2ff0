package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.Start;
import com.norsato.R;
import com.norsato.system.Token;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The G1 plan screens on a plan search asked of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class G1PlanScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** The search tab's start and destination typed in the place input, which the tab starts through its host. */
	static void typePlaces(Activity host, Activity search, String start, String dest) {
		String[] names = { start, dest };
		int[] fields = { R.id.tvStart, R.id.tvDest };
		for (int i = 0; i < 2; i++) {
			search.findViewById(fields[i]).performClick();
			Intent ask = shadowOf(host).getNextStartedActivity();
			Activity input = G1SearchScreensTest.open(PoiInputActivity.class, new Intent(ask));
			((EditText) input.findViewById(R.id.txtName)).setText(names[i]);
			input.findViewById(R.id.btnOk).performClick();
			shadowOf(host).receiveResult(ask, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		}
	}

	@Test
	public void aPlanSearchFromTheSearchTabShowsThePlansAndKeepsTheSearchInHistory() {
		G1StationScreensTest.data();
		// the plan guide was seen
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit()
				.putBoolean("guide_plan", false).commit();
		// the search tab of the city tab: its two places typed in the place input, which the tab
		// starts through its host, and the host hands the answers back to the tab
		InCityActivity city = G1InCityScreenTest.open();
		Activity search = city.getLocalActivityManager().getActivity("ShortSearchActivity");
		shadowOf(search).setParent(city); // the host's shadow answers getParent() from its own field
		typePlaces(city, search, "火车站", "东站");
		assertEquals("东站", ((TextView) search.findViewById(R.id.tvDest)).getText().toString());
		search.findViewById(R.id.btnSearch).performClick();
		Activity plans = G1SearchScreensTest.open(PlanActivity.class, shadowOf(city).getNextStartedActivity());
		ListView list = (ListView) plans.findViewById(R.id.lvPlan);
		Start.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		TrafficPlan first = (TrafficPlan) list.getAdapter().getItem(0);
		assertTrue(first.getDuration() > 0);
		assertTrue(first.getStations().size() >= 2);
		assertEquals("约4元", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvFare)).getText().toString());

		Activity history = G1SearchScreensTest.open(HistoryActivity.class, new Intent());
		ListView kept = (ListView) history.findViewById(R.id.lvPlan);
		Start.until(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > 0);
		assertEquals("火车站 → 东站", ((Token) kept.getAdapter().getItem(0)).getTokenValue());
	}

	@Test
	public void aReminderIsSetAtTheStationWhereThePlanGetsOff() throws Exception {
		TrafficRepository repo = (TrafficRepository) G1LineScreensTest.data().getService(TrafficRepository.class);
		TrafficPlanSet[] found = new TrafficPlanSet[1];
		// the search asks the server: off the main thread, as the plan screen's task does
		Thread search = new Thread(() -> found[0] = repo.findPlanSet(new RouteKey("火车站", "东站", "广州火车站", "广州东站", 0, "广州火车站", "东站")));
		search.start();
		search.join();
		TrafficPlanSet set = found[0];
		TrafficPlan plan = (TrafficPlan) set.getPlans().get(0);
		Station off = (Station) plan.getStations().get(1);
		Activity awoke = G1SearchScreensTest.open(PlanAwokeActivity.class, new Intent().putExtra("unite_id", plan.getKey()));
		Start.until(() -> awoke.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
		assertEquals(off.getName(), ((TextView) ((ViewGroup) awoke.findViewById(R.id.lvAwokeStation)).getChildAt(0)).getText().toString());
		awoke.findViewById(R.id.btnOk).performClick();
		assertTrue(awoke.isFinishing());
		Intent result = shadowOf(awoke).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(awoke).getResultCode());
		Awoke kept = repo.findAwoke(result.getStringArrayListExtra("unite_ids").get(0));
		assertTrue(kept.isStarted());
		assertEquals(off.getName(), kept.getName());
		assertEquals(off.getKey().getId(), kept.getCode()); // the station, as AwokeService reads it
	}

	@Test
	public void theHistoryLeftWhileItLoadsIsNotShownAfter() {
		G1LineScreensTest.data();
		List<Runnable> load = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		Robolectric.buildActivity(HistoryActivity.class).setup().pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		load.forEach(Runnable::run);
		Start.idle(); // the load's end reaches the left screen
	}
}
