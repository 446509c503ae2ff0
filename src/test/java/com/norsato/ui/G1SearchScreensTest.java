/*
 * Robolectric tests drive the route-search screens against data from G1LineScreensTest.data(),
 * with Start.serve() run once before the class and Start.stop() once after it. The keptPlan helper
 * stores two places in 广州, a plan between them and a plan set holding that plan, so the search,
 * history and map screens find an earlier search when they open. Each test opens screens through
 * open, acts on views as a user would, and then reads the next started activity, toast or dialog
 * to see where control went. Content that loads in the background is waited for with Start.until
 * before anything is asserted.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.geo.AccuratePoint;
import com.norsato.traffic.Poi;
import com.norsato.traffic.PoiHistory;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service2.RouteService;
import com.norsato.ui.route.PlaceInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** G1 route-search screens opened by the host on the G1 data layer and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class G1SearchScreensTest {
	/**
	 * Runs once, before any screen is built, so every test's screens can use what Start.serve sets
	 * up.
	 */
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	/**
	 * Pairs with serve and runs after the last test of the class.
	 */
	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * setup() takes the screen through create, start and resume before it is returned. The
	 * intent's component is overwritten with the screen class, so callers can pass a bare new
	 * Intent() that carries only extras.
	 */
	static Activity open(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** A kept plan between two places of 广州 (as a search leaves it). */
	static TrafficPlan keptPlan() {
		// Each place, the plan and the set are flushed after their fields are set, so the data
		// layer holds them before any screen reads them.
		DataSource ds = G1LineScreensTest.data();
		RouteService repo = (RouteService) ds.getService(TrafficRepository.class);
		Poi from = place(repo, "g1a_from", "火车站", 113.2644, 23.1491), to = place(repo, "g1a_to", "北京路", 113.2700, 23.1250);
		// The plan gets empty course and station lists rather than none, plus a plan time, so it
		// is complete even though it has no ride.
		TrafficPlan plan = new TrafficPlan(repo, "g1a_plan");
		plan.setFrom(from);
		plan.setTo(to);
		plan.setCourses(new ArrayList());
		plan.setStations(new ArrayList());
		plan.stampPlanTime();
		plan.flush();
		// The set repeats the plan's two ends and holds just that one plan, stamped as updated.
		TrafficPlanSet set = new TrafficPlanSet(repo, "g1a_set");
		set.setFrom(from);
		set.setTo(to);
		set.setPlans(Collections.singletonList(plan));
		set.stampUpdated();
		set.flush();
		// The plan is returned rather than the set, because tests need its ends and its key.
		return plan;
	}

	/**
	 * Arguments run longitude then latitude, the order AccuratePoint.create receives them. The
	 * place is flushed so the repository can find it by id.
	 */
	static Poi place(RouteService repo, String id, String name, double lng, double lat) {
		Poi poi = new Poi(repo, id);
		poi.setName(name);
		poi.setCity("广州");
		poi.setGeoPosition(AccuratePoint.create(lng, lat, 1));
		poi.flush();
		return poi;
	}

	@Test
	public void theSearchScreensOpenWithTheirContent() {
		// No kept plan is made here, so the start field shows the default 我的位置 and a search with
		// no destination is refused by a toast.
		G1LineScreensTest.data();
		Activity shortSearch = open(ShortSearchActivity.class, new Intent());
		assertEquals("我的位置", ((TextView) shortSearch.findViewById(R.id.tvStart)).getText().toString());
		shortSearch.findViewById(R.id.btnSearch).performClick(); // no destination yet
		assertEquals("目的地呢？", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Activity longSearch = open(LongSearchActivity.class, new Intent());
		assertTrue(longSearch.findViewById(R.id.btnSearch).isShown());
		Activity more = open(MoreActivity.class, new Intent());
		assertEquals("请登录", ((TextView) more.findViewById(R.id.tvUserName)).getText().toString());
		// The favourites button on the More screen leads to the history screen, and the test then
		// waits for that screen's favourites tab to become selected.
		more.findViewById(R.id.btnFavorites).performClick();
		Activity favorites = Start.next(more);
		assertEquals(HistoryActivity.class, favorites.getClass());
		assertEquals("历史与收藏", ((TextView) favorites.findViewById(R.id.tvHeaderTitle)).getText().toString());
		Start.until(() -> favorites.findViewById(R.id.btnFavorites).isSelected());
	}

	@Test
	public void aKeptPlanSearchIsTheLastSearchAndListedInHistory() {
		keptPlan();
		// the guide over the tab host was seen (only a hosted tab has a parent to show it)
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit()
				.putBoolean("guide_around", false).commit();
		// With the plan kept, the last-history line reads the two place names joined by an arrow.
		Activity search = open(ShortSearchActivity.class, new Intent());
		assertEquals("火车站 → 北京路", ((TextView) search.findViewById(R.id.tvLastHistory)).getText().toString());
		search.findViewById(R.id.btnMoreHistory).performClick();
		Activity history = Start.next(search);
		ListView plans = (ListView) history.findViewById(R.id.lvPlan);
		// The history list fills in the background, so the test waits until it has rows and is
		// visible. Its items are Token values whose text is the same from → to pair.
		Start.until(() -> plans.getAdapter().getCount() > 0 && plans.getVisibility() == android.view.View.VISIBLE);
		assertEquals("火车站 → 北京路", ((com.norsato.system.Token) plans.getAdapter().getItem(0)).getTokenValue());
	}

	@Test
	public void eachOldKeptPlanTappedInTheFavouritesIsSearchedAgainItself() {
		TrafficPlan first = keptPlan();
		// Unlike keptPlan, no plan set is made for this plan.
		TrafficPlan second = new TrafficPlan((RouteService) G1LineScreensTest.data().getService(TrafficRepository.class), "g1b_plan");
		second.setFrom(first.getTo()); // the way back, kept as an old plan too
		second.setTo(first.getFrom());
		second.setCourses(new ArrayList());
		second.setStations(new ArrayList());
		second.stampPlanTime();
		second.flush();
		// The screen is opened with index 2, and the favourites list is the one checked.
		Activity history = open(HistoryActivity.class, new Intent().putExtra("index", 2));
		ListView kept = (ListView) history.findViewById(R.id.lvFavorites);
		Start.until(() -> kept.getAdapter().getCount() > 2);
		for (TrafficPlan plan : new TrafficPlan[] { first, second }) {
			// Rows are matched by plan equality rather than by position, so the check holds
			// whatever order the list uses.
			for (int row = 0; row < kept.getAdapter().getCount(); row++) {
				if (plan.equals(kept.getAdapter().getItem(row))) kept.performItemClick(null, row, row);
			}
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // 重新查询
			Start.idle();
			// The re-search starts a screen whose "object" extra is a RouteKey, and its fromName
			// must be the tapped plan's own start. Checking both plans, whose starts differ, shows
			// that each tap searches its own plan.
			assertEquals(plan.getFrom().getName(), ((RouteKey) shadowOf(history).getNextStartedActivity().getSerializableExtra("object")).fromName);
		}
	}

	@Test
	public void theWalkMapDrawsTheWalkBetweenThePlansTwoEnds() {
		TrafficPlan plan = keptPlan();
		// The map opens on the plan's key with index -1. After the walking tips box is gone, more
		// than two overlays are expected.
		Activity map = open(PlanMapActivity.class, new Intent().putExtra("unite_id", plan.getKey()).putExtra("index", -1));
		Start.until(() -> map.findViewById(R.id.walkingTipsBox).getVisibility() == android.view.View.GONE);
		assertTrue(((MapView) map.findViewById(R.id.map)).getMap().getOverlays().size() > 2); // the ends and the walk
	}

	@Test
	public void theWalkMapPageGetsThePlansTwoEnds() throws Exception {
		TrafficPlan plan = keptPlan();
		// its ends kept as a search keeps them, with no position: the fix's text of 我的位置, a name typed with its city
		RouteService repo = (RouteService) G1LineScreensTest.data().getService(TrafficRepository.class);
		// The start place's id is coordinate text and has no position. The later assertion expects
		// a start longitude of 113.2644, within 0.01.
		plan.setFrom(new Poi(repo, "113.2644,23.1491,30"));
		plan.setTo(new Poi(repo, "广州 北京路"));
		plan.getFrom().flush();
		plan.getTo().flush();
		plan.flush();
		Activity map = open(PlanMapNewActivity.class, new Intent().putExtra("unite_id", plan.getKey()));
		WebView web = (WebView) map.findViewById(R.id.webview);
		// The page is loaded in the background, so the test waits for a URL before checking it.
		Start.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/html/guide.html", shadowOf(web).getLastLoadedUrl());
		// The bridge object registered as "norsato" is called by reflection. Its getPoints returns
		// JSON whose start and dest objects each carry lng.
		Object js = shadowOf(web).getJavascriptInterface("norsato");
		String points = (String) js.getClass().getMethod("getPoints").invoke(js);
		org.json.JSONObject start = new org.json.JSONObject(points).getJSONObject("start");
		assertEquals(113.2644, start.getDouble("lng"), 0.01);
		assertEquals(113.2694, new org.json.JSONObject(points).getJSONObject("dest").getDouble("lng"), 0.0001);
	}

	@Test
	public void aLongPressOnAFoundPlaceOffersNoHistoryEntryForDeletion() {
		TrafficRepository places = (TrafficRepository) G1LineScreensTest.data().getService(TrafficRepository.class);
		// Three places named 农林路1 to 农林路3 are stored at the same spot, and three place histories
		// named 海珠广场1 to 海珠广场3 are touched and flushed. The typed text matches only the places.
		for (int i = 1; i <= 3; i++) {
			place((RouteService) places, "g1p_" + i, "农林路" + i, 113.28, 23.13);
			PoiHistory history = places.findPoiHistory("海珠广场" + i, "广州");
			history.touch();
			history.flush();
		}
		ActivityController<PoiInputActivity> controller = Robolectric.buildActivity(PoiInputActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PoiInputActivity.class).putExtra("city", "广州")).setup();
		PoiInputActivity input = controller.get();
		ListView list = (ListView) input.findViewById(R.id.lvPoi);
		((EditText) input.findViewById(R.id.txtName)).setText("农林路");
		// The test waits for exactly three rows with a 农林路 name first, meaning the list shows
		// search results rather than its opening entries.
		Start.until(() -> list.getAdapter().getCount() == 3 && ((PlaceInfo) list.getAdapter().getItem(0)).name.startsWith("农林路"));
		// the third found place, pressed long: nothing of the history list behind it is offered
		input.onItemLongClick(list, null, 2, 2);
		// The absence of any dialog shows that no deletion was offered.
		assertNull(ShadowDialog.getLatestDialog());
		controller.pause().stop().destroy(); // ends the screen's search loop
	}
}
