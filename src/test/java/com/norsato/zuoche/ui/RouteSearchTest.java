/*
 * Covers route search from typed places through the plan list to a plan's detail, the search
 * history and sharing a plan. main sets an AMap fix in Guangzhou before launch and waits until the
 * account service has found the city. pick drives a search screen to its first match, planList
 * opens the plan list from a PoiRange extra, and firstPlan opens the first plan's detail.
 * waitForRows fails after 10 s, while the other waits use Start.until or timed loops.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.place.TrafficPlace;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.PoiRange;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Route search (typed places, plan list, plan detail), its history and sharing a plan. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** Waits (10 s at most) until the adapter view's list has rows. */
	static void waitForRows(android.widget.AdapterView<?> list) {
		// The loop fails instead of giving up quietly, so a list that never fills reports no rows
		// after 10 s.
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null || list.getAdapter().getCount() == 0;) {
			assertTrue("no rows", System.currentTimeMillis() < end);
			Start.idle();
		}
	}

	/** The main screen after the device gave a fix in Guangzhou and the app looked its city up. */
	static Activity main() {
		((ZuocheApplication) RuntimeEnvironment.getApplication()).getPrefs().edit()
				.putBoolean("firststart", false).putBoolean("showprivacyagreement", false).commit();
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(23.1489);
		fix.setLongitude(113.2572);
		// The fix is set before launch so the app's location lookup sees these coordinates.
		AMapLocationClient.setFix(fix);
		MainActivity main = (MainActivity) Start.next(Start.launch());
		CityVisibility cities = (CityVisibility) main.systemManager;
		// Waits until the located city is no longer empty, which means the lookup from the fix has
		// ended.
		Start.until(() -> !cities.getLastLocationCity().isEmpty());
		return main;
	}

	/** Opens SearchActivity from the travel tab view, types a place and picks the first match. */
	static Activity pick(Activity main, int id, String typed) {
		main.findViewById(id).performClick();
		Activity search = Start.next(main);
		((TextView) search.findViewById(R.id.include_search_content)).setText(typed);
		ListView matches = (ListView) search.findViewById(R.id.lv_match);
		// Typing starts the match lookup; once rows arrive, the first one is clicked.
		waitForRows(matches);
		shadowOf(matches).performItemClick(0);
		return search;
	}

	static Activity planList(String from, String fromPoint, String to, String toPoint) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class);
		// Each point is a longitude,latitude string, and both places are given 广州 as their city.
		intent.putExtra("startDestParam", PoiRange.create(new PoiInfo(fromPoint, from, "", "广州"), new PoiInfo(toPoint, to, "", "广州"), true));
		Activity plans = Robolectric.buildActivity(PlanListActivity.class, intent).setup().get();
		waitForRows((ListView) plans.findViewById(R.id.planlist_view_list));
		return plans;
	}

	static Activity firstPlan(Activity plans) {
		shadowOf((ListView) plans.findViewById(R.id.planlist_view_list)).performItemClick(0);
		return Start.next(plans);
	}

	@Test
	public void typedStartAndDestinationGiveAPlanAndItsDetail() {
		Activity main = main();
		Activity search = pick(main, R.id.travel_view_search_start, "天河");
		Intent request;
		// Intents started for a result are taken off the queue until one names a component, which
		// is the search screen's request.
		do request = shadowOf(main).getNextStartedActivityForResult().intent; while (request.getComponent() == null);
		// The search screen's result is handed back so the start label can show the picked place.
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("天河购物中心", ((TextView) main.findViewById(R.id.travelview_start_tv)).getText().toString());

		// Picking the destination starts the plan list straight from the search screen.
		Activity plans = Start.next(pick(main, R.id.travel_view_dest, "广州东"));
		waitForRows((ListView) plans.findViewById(R.id.planlist_view_list));
		Activity detail = firstPlan(plans);
		assertEquals("天河购物中心", ((TextView) detail.findViewById(R.id.include_plandetailhead_start)).getText().toString());
		assertEquals("广州东站", ((TextView) detail.findViewById(R.id.include_plandetailhead_end)).getText().toString());
		ViewGroup legs = (ViewGroup) detail.findViewById(R.id.boxPlanSegment);
		// Waits up to 10 s for the detail to lay out its legs.
		for (long end = System.currentTimeMillis() + 10000; legs.getChildCount() == 0 && System.currentTimeMillis() < end;) Start.idle();
		assertTrue(legs.getChildCount() > 2); // start, the rides, destination
	}

	@Test
	public void myLocationStartsTheTripFromTheNearestPlace() {
		main(); // the located city the searches use
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(23.1500);
		fix.setLongitude(113.3240); // about 90 m from 广州东站
		fix.setTime(System.currentTimeMillis());
		AMapLocationClient.setFix(fix);
		TravelActivity travel = Robolectric.buildActivity(TravelActivity.class).setup().get();
		travel.findViewById(R.id.travel_view_search_start).performClick();
		Activity start = Start.next(travel);
		Start.idle();
		start.findViewById(R.id.search_view_position).performClick();
		shadowOf(travel).receiveResult(shadowOf(travel).getNextStartedActivityForResult().intent,
				shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
		String shown = ((TextView) travel.findViewById(R.id.travelview_start_tv)).getText().toString();
		// placeCache maps the shown label to its place, and the nearest place to the fix is
		// expected there.
		assertEquals("广州东站", ((TrafficPlace) travel.placeCache.get(shown)).getName());

		travel.findViewById(R.id.travel_view_dest).performClick();
		SearchDestActivity dest = (SearchDestActivity) Start.next(travel);
		Start.idle();
		RegisterTest.type(dest, R.id.include_search_content, "花城");
		ListView list = dest.historyListView;
		// Waits for the list's adapter to change from the history adapter to one with rows, so the
		// click lands on a match and not on a history entry.
		Start.until(() -> list.getAdapter() != null && list.getAdapter() != dest.historyAdapter && list.getAdapter().getCount() > 0);
		// ListView.performItemClick takes a row view, so one is built from the adapter for
		// position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent plans = shadowOf(dest).getNextStartedActivity();
		assertEquals(PlanListActivity.class.getName(), plans.getComponent().getClassName());
		// The start chosen from my location reaches the plan list as a TrafficPlace in the START
		// extra.
		assertEquals("广州东站", ((TrafficPlace) plans.getSerializableExtra("START")).getName());
	}

	@Test
	public void anEmptyStartIsRefused() {
		Activity main = main();
		main.findViewById(R.id.travel_view_search).performClick();
		assertEquals("请输入出发地", ShadowToast.getTextOfLatestToast());
		// Every intent started after the refusal must lack a component, so no screen was opened.
		Intent next;
		while ((next = shadowOf(main).getNextStartedActivity()) != null) assertNull(next.getComponent());
	}

	@Test
	public void historyHoldsBothSearches() {
		// Two searches run through the plan list; the history screen must then show both.
		planList("北京路", "113.2694,23.1253", "广州东站", "113.3247,23.1505");
		planList("广州火车站", "113.2572,23.1489", "花城广场", "113.325,23.1195");
		Activity history = Robolectric.buildActivity(HistorySearchActivity.class).setup().get();
		ViewGroup days = (ViewGroup) history.findViewById(R.id.travel_history_view_group);
		for (long end = System.currentTimeMillis() + 10000; days.getChildCount() == 0 && System.currentTimeMillis() < end;) Start.idle();
		String shown = RouteSearchTest.texts(days);
		// Each history entry shows its start and destination joined by " -- ".
		assertTrue(shown, shown.contains("北京路 -- 广州东站") && shown.contains("广州火车站 -- 花城广场"));
	}

	@Test
	public void sharingAPlanSendsItsTextToWeChat() throws Exception {
		// A package is installed under com.tencent.mm with the signature read from the SDK's
		// WX_APP_SIGNATURE field and an SDK version in its meta-data, so the share step finds a
		// matching package.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(
				Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
		wechat.applicationInfo = new android.content.pm.ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

		Activity detail = firstPlan(planList("广州东站", "113.3247,23.1505", "北京路", "113.2694,23.1253"));
		ViewGroup legs = (ViewGroup) detail.findViewById(R.id.boxPlanSegment);
		Start.until(() -> texts(legs).contains("开往"));
		assertTrue(texts(legs), texts(legs).contains("开往广州火车站方向")); // metro line 1 the way it rides here
		detail.findViewById(R.id.plandetail_view_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.plandetail_view_wx).performClick();
		Intent sent;
		// Started intents are taken off the queue until one targets com.tencent.mm; sent is null
		// if none does.
		do sent = shadowOf(detail).getNextStartedActivity(); while (sent != null && !"com.tencent.mm".equals(sent.getComponent() == null ? null : sent.getComponent().getPackageName()));
		assertTrue("nothing reached WeChat", sent != null);
		// The shared text travels in the _wxtextobject_text extra.
		String text = sent.getExtras().getString("_wxtextobject_text");
		assertTrue(text, text.startsWith("【@示例出行 方案分享】从广州东站到北京路的坐车方案："));
	}

	@Test
	public void aCityRideShowsItsFirstAndLastDepartures() {
		Activity detail = firstPlan(planList("广州东站", "113.3247,23.1505", "广州火车站", "113.2572,23.1489"));
		ViewGroup legs = (ViewGroup) detail.findViewById(R.id.boxPlanSegment);
		Start.until(() -> texts(legs).contains("开往"));
		// The show_course_time view must be visible.
		assertEquals(View.VISIBLE, legs.findViewById(R.id.show_course_time).getVisibility()); // its line has both times
	}

	@Test
	public void aRidesRunsAreThoseBetweenItsOwnTwoStops() {
		main();
		TrafficRepository repo = (TrafficRepository) ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore().getService(Plannable.class);
		Course line = (Course) repo.getObject("gz_m1"); // as the plan detail loads a ride's line
		// A copy of the runs between stops 0 and 2 is kept, so an in-place change made by the next
		// call would show up in the comparison.
		List runs = new ArrayList(line.getRoutes(0, 2));
		// Asking for stops 1 to 3 on the same line must leave the answer for 0 to 2 unchanged.
		line.getRoutes(1, 3); // another ride on the line
		assertEquals(runs, line.getRoutes(0, 2));
	}

	@Test
	public void aPlanListOpenedAsTheTravelScreenOpensItTakesItsButtons() {
		// Opens the plan list with START, DEST and CITY extras in place of a PoiRange. The test
		// clicks five header and filter buttons, and the screen must stay open.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class)
				.putExtra("START", new TrafficPlace("113.3228,23.1325", "天河购物中心"))
				.putExtra("DEST", new TrafficPlace("113.3247,23.1505", "广州东站")).putExtra("CITY", "广州");
		Activity plans = Robolectric.buildActivity(PlanListActivity.class, intent).setup().get();
		for (int id : new int[] {R.id.v_headRight, R.id.planlist_img_exchangeview, R.id.planlist_view_recommed,
				R.id.planlist_view_now, R.id.planlist_view_viewwatch}) {
			plans.findViewById(id).performClick();
		}
		Start.idle();
		assertTrue(!plans.isFinishing());
	}

	@Test
	public void aWalkLegOpensTheWalkMap() {
		Start.bindLocation();
		Activity detail = firstPlan(planList("北京路口", "113.2710,23.1265", "广州东站", "113.3247,23.1505"));
		ViewGroup legs = (ViewGroup) detail.findViewById(R.id.boxPlanSegment);
		Start.until(() -> legs.getChildCount() > 0);
		// clickShown must return true for the walk leg's map button, and the screen it opens must
		// be the walk map.
		assertTrue(Start.clickShown(legs, R.id.plandetail_view_other_item_mapview));
		assertEquals(PlanDetailWalkMapActivity.class, Start.next(detail).getClass());
	}

	static String texts(android.view.View v) {
		// A text view gives its text followed by "|". Groups join their children's texts depth
		// first, and other views give nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder r = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.append(texts(((ViewGroup) v).getChildAt(i)));
		return r.toString();
	}
}
