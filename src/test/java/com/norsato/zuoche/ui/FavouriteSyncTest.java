/*
 * Checks favourites placed in the user's store through the data layer rather than the screens. A
 * saved route plan must open its detail screen. A sync must merge a line already on the server
 * with a line, plan and place saved here. A saved plan's creation time must survive being read
 * back. Plans come from a planSearch call and are saved with markFinished, markCreated and flush;
 * lines and places are saved with markValid, refresh and flush. The remote client is called
 * directly both to seed the server and to read back what it holds.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.Route;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.impl.UserManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouriteSyncTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Shortcut to the application's AppDataManager, the source of the remote client, services and
	 * mappers used below.
	 */
	static AppDataManager data() {
		return ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	@Test
	public void aFavouritePlanOpensItsDetail() {
		LoginTest.login("13800000000", "123456");
		// Both points go as "lng,lat" strings, and the first segment of the returned route is the
		// plan that gets kept.
		Route found = (Route) data().getRemoteService().invoke("planSearch", new Option("s", "113.2572,23.1489"),
				new Option("d", "113.2740,23.1270"), new Option("opt", 0)).getResult();
		ZcPlan plan = (ZcPlan) found.getSegments().get(0);
		plan.markFinished(); // kept as the plan screen's favourite button keeps it
		plan.markCreated();
		plan.flush();
		MineFavourActivity favour = Robolectric.buildActivity(MineFavourActivity.class).setup().get();
		// No tab is chosen before row 0 is clicked, so the assertion only holds if that row is the
		// single kept plan.
		Start.until(() -> favour.planAdapter.getCount() == 1);
		favour.listView.performItemClick(null, 0, 0);
		Activity detail = Start.next(favour);
		assertEquals(PlanDetailActivity.class, detail.getClass());
	}

	@Test
	public void syncMergesTheServersLinesWithAPlaceKeptHere() {
		LoginTest.login("13800000000", "123456");
		RemoteClient remote = data().getRemoteService();
		// another device of the same user keeps line B1
		assertTrue(remote.invoke("courseSync", new Option("add", Arrays.asList("gz_b1")),
				new Option("delete", Collections.emptyList()), new Option("allids", Arrays.asList("gz_b1"))).isSuccess());
		// The service registered for Plannable is cast to TrafficRepository so lines and places
		// can be created here.
		TrafficRepository traffic = (TrafficRepository) data().getService(Plannable.class);
		// a line and a plan kept here, as their screens' favourite buttons keep them
		com.norsato.zuoche.traffic.Course line = (com.norsato.zuoche.traffic.Course) traffic.getObject("gz_b2");
		// gz_b2 differs from the server's gz_b1, so after the sync each side should hold both ids.
		line.markValid();
		line.refresh();
		line.flush();
		ZcPlan plan = (ZcPlan) ((Route) remote.invoke("planSearch", new Option("s", "113.2572,23.1489"),
				new Option("d", "113.2740,23.1270"), new Option("opt", 0)).getResult()).getSegments().get(0);
		plan.markFinished();
		plan.markCreated();
		plan.flush();
		// The place is built from a "lng,lat" point and named before it is flushed, so its name
		// can be checked on the server afterwards.
		Poi poi = traffic.getPoiByPoint("113.325,23.1195");
		poi.setName("花城广场");
		poi.markValid();
		poi.refresh();
		poi.flush();
		MineFavourActivity favour = FavouritePlaceTest.placesTab();
		// view_sure starts the sync, and the wait ends once the sync-time label no longer shows
		// its initial text.
		favour.findViewById(R.id.view_sure).performClick();
		TextView syncTime = (TextView) favour.findViewById(R.id.sync_time_tv);
		Start.until(() -> !"还未同步".equals(syncTime.getText().toString()));
		// Two lines locally: gz_b2 kept here and gz_b1 pulled from the server.
		List<?> lines = ((UserManager) data().getService(UserService.class)).getCourses();
		assertEquals(2, lines.size());
		// Sync calls with empty add, delete and id lists are used below as reads: their results
		// are the server's lists.
		Option none = new Option("add", Collections.emptyList()), noDelete = new Option("delete", Collections.emptyList());
		// The plan count is 1 because only the plan flushed in this test was marked.
		assertEquals("the server holds both lines and the plan", Arrays.asList(2, 1), Arrays.asList(
				((List<?>) remote.invoke("courseSync", none, noDelete, new Option("allids", Collections.emptyList())).getResult()).size(),
				((List<?>) remote.invoke("favsPlanSync", none, noDelete, new Option("all", Collections.emptyList())).getResult()).size()));
		List<?> serverPlaces = (List<?>) remote.invoke("syncPoi", new Option("add", Collections.emptyList()),
				new Option("delete", Collections.emptyList()), new Option("allids", Collections.emptyList())).getResult();
		// The first place the server returns must carry the name set here.
		assertEquals("花城广场", ((Poi) serverPlaces.get(0)).getName());
	}

	@Test
	public void aKeptPlanIsReadBackWithItsCreationTime() {
		ZcPlan plan = (ZcPlan) ((Route) data().getRemoteService().invoke("planSearch", new Option("s", "113.2572,23.1489"),
				new Option("d", "113.2740,23.1270"), new Option("opt", 0)).getResult()).getSegments().get(0);
		plan.markCreated();
		plan.flush();
		com.norsato.tern.ext.PersistentStore plans = (com.norsato.tern.ext.PersistentStore) data().getMapper(ZcPlan.class);
		plans.clear();
		// The creation time is compared after clear, so the check covers reading the plan back by
		// its key id.
		assertEquals(plan.getCreateTime(), ((ZcPlan) plans.get(plan.getKey().getId())).getCreateTime());
	}
}
