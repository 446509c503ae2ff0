package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norsato.Start;
import com.norsato.R;
import com.norsato.system.Token;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficPlan;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The G1 plan screen on a plan search asked of the server stand-in. */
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

	@Test
	public void aPlanSearchShowsThePlansAndKeepsTheSearchInHistory() {
		G1LineScreensTest.data();
		// the plan guide was seen
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit()
				.putBoolean("guide_plan", false).commit();
		// as ShortSearch builds it for two places named without a key: city + name as the label
		RouteKey key = new RouteKey("火车站", "东站", "广州火车站", "广州东站", 0, "广州火车站", "东站");
		Activity plans = G1SearchScreensTest.open(PlanActivity.class, new Intent().putExtra("object", key));
		ListView list = (ListView) plans.findViewById(R.id.lvPlan);
		Start.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		TrafficPlan first = (TrafficPlan) list.getAdapter().getItem(0);
		assertTrue(first.getDuration() > 0);
		assertTrue(first.getStations().size() >= 2);

		Activity history = G1SearchScreensTest.open(HistoryActivity.class, new Intent());
		ListView kept = (ListView) history.findViewById(R.id.lvPlan);
		Start.until(() -> kept.getAdapter() != null && kept.getAdapter().getCount() > 0);
		assertEquals("火车站 → 东站", ((Token) kept.getAdapter().getItem(0)).getTokenValue());
	}
}
