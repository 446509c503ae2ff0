/*
 * Robolectric tests of MainActivity, the tab host, and of screens reached from its tabs: the city
 * tab it opens on, a volume key, the reminders tab, the arrival notice, the intercity coach search
 * with its runs, a flight run and the login. openHost runs G1InCityScreenTest.tabsStart before
 * building the host, because building it starts the tab activities. reminder stores a started
 * Awoke that the reminders tab and the notice then show. Screens started by another screen are
 * opened by hand from the intent Robolectric recorded, since started activities are only recorded
 * and not launched.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.system.CityService;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.Course;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service.TrafficRepositoryImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The G1 tab host, its reminders tab, the arrival notice and the login. */
@RunWith(RobolectricTestRunner.class)
public class G1HostScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * The sandbox flag must be off before the host is built, because building the host starts its
	 * tabs through its activity thread.
	 */
	static MainActivity openHost() {
		G1InCityScreenTest.tabsStart();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A started reminder for the second stop of line gz_b1, kept as the G1 reminder screens keep one. */
	static Awoke reminder(DataSource ds) {
		TrafficRepositoryImpl traffic = (TrafficRepositoryImpl) ds.getService(TrafficRepository.class);
		// Index 1 is the second station of gz_b1; the tests below expect its name to end in 农讲所.
		Station station = (Station) traffic.listStations("gz_b1").get(1);
		Awoke awoke = new Awoke(traffic, "gz_b1_stop");
		awoke.setCode(station.getKey().getId());
		awoke.setName(station.getName());
		awoke.setCity(station.getCity());
		awoke.setLocation(station.resolvePosition());
		// start marks the reminder as started before flush stores it, so the reminders tab shows
		// its row checked.
		awoke.start();
		awoke.flush();
		return awoke;
	}

	@Test
	public void theHostOpensOnTheCityTab() {
		G1StationScreensTest.data();
		MainActivity host = openHost();
		// Each tab is looked up in the LocalActivityManager by its tab id; the city tab's id is
		// InCityActivity.
		Activity city = host.getLocalActivityManager().getActivity("InCityActivity");
		assertTrue(city instanceof InCityActivity);
		assertTrue(city.getWindow().getDecorView().isShown());
		assertTrue(host.findViewById(R.id.tabInCity).isSelected());
		// The city button shows 广州, the city left chosen by G1StationScreensTest.data().
		assertEquals("广州", ((TextView) city.findViewById(R.id.btnChangeCity)).getText().toString());
	}

	@Test
	public void theHostLeavesTheVolumeKeysToTheSystem() {
		G1StationScreensTest.data();
		MainActivity host = openHost();
		// onKeyDown returning false leaves the key unconsumed, so the volume key goes on to the
		// system.
		assertFalse(host.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void theRemindersTabListsAKeptReminderWhichIsStoppedAndDeleted() {
		DataSource ds = G1StationScreensTest.data();
		Awoke awoke = reminder(ds);
		MainActivity host = openHost();
		// Clicking the tab button both marks it selected and shows the AwokeActivity tab's window,
		// as the next two assertions check.
		host.findViewById(R.id.tabAwoke).performClick();
		assertTrue(host.findViewById(R.id.tabAwoke).isSelected());
		Activity tab = host.getLocalActivityManager().getActivity("AwokeActivity");
		assertTrue(tab.getWindow().getDecorView().isShown());
		ListView list = (ListView) tab.findViewById(R.id.lvAwoke);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		CheckedTextView name = (CheckedTextView) row.findViewById(R.id.tvStationName);
		assertTrue(name.getText().toString().endsWith("农讲所"));
		// The checked state follows isStarted; clicking the name stops the reminder, which is read
		// back through the DataSource by its key's id.
		assertTrue(name.isChecked());

		name.performClick();
		assertFalse(((Awoke) ds.getEntity(awoke.getKey().getId())).isStarted());
		// Delete removes the row from the list but keeps the stored reminder, now with status 3.
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(3, ((Awoke) ds.getEntity(awoke.getKey().getId())).getStatus()); // complete
	}

	@Test
	public void theArrivalNoticeShowsTheReminderStation() {
		Awoke awoke = reminder(G1StationScreensTest.data());
		// as background.AwokeHandler opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwokeNoticeActivity.class)
				.putExtra("message", "您即将到达" + awoke.getName() + "，请提前做好准备").putExtra("unite_id", awoke.getKey());
		// The message extra is shown as given, and unite_id carries the reminder's key.
		Activity notice = Robolectric.buildActivity(AwokeNoticeActivity.class, intent).setup().get();
		assertEquals("您即将到达农讲所，请提前做好准备", ((TextView) notice.findViewById(R.id.tvMessage)).getText().toString());
		// The OK button only has to finish the notice.
		notice.findViewById(R.id.btnOk).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void theIntercityTabFindsACoachPlanAndItsRuns() {
		G1StationScreensTest.data();
		// guide_plan set to false marks the plan guide as seen, so no guide stands in front of the
		// search tab.
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit()
				.putBoolean("guide_plan", false).commit();
		MainActivity host = openHost();
		host.findViewById(R.id.tabInterCity).performClick();
		Activity search = host.getLocalActivityManager().getActivity("LongSearchActivity");
		// The search tab starts the place input through its parent, so the parent is set to the
		// host, whose shadow then records the started intents that typePlaces reads.
		shadowOf(search).setParent(host);
		G1PlanScreensTest.typePlaces(host, search, "广州 天河客运站", "深圳 华强北");
		search.findViewById(R.id.btnLongBusVehicle).performClick(); // 长途
		// PlanActivity is opened from the intent the host recorded, so it carries the search's
		// extras.
		Activity plans = G1SearchScreensTest.open(PlanActivity.class, shadowOf(host).getNextStartedActivity());
		ViewGroup group = (ViewGroup) plans.findViewById(R.id.boxPlanGroup);
		// Plans arrive asynchronously, and the group has no children until they do.
		Start.until(() -> group.getChildCount() > 0);
		ViewGroup ride = (ViewGroup) group.getChildAt(0).findViewById(R.id.plan_group_courses);
		// Child 1 of the first plan's course row holds the coach line's name.
		assertEquals("广深大巴", ((TextView) ride.getChildAt(1)).getText().toString());

		group.getChildAt(0).findViewById(R.id.plan_group_item).performClick();
		// The plan click records a start of the plan detail; only its unite_id is carried on to
		// the runs screen, with index 0 for the plan's first course.
		Intent detail = shadowOf(plans).getNextStartedActivity();
		Activity runs = G1SearchScreensTest.open(PlanCoachsActivity.class, new Intent() // as the detail's 班次详情 opens it
				.putExtra("unite_id", detail.getSerializableExtra("unite_id")).putExtra("index", 0));
		ListView list = (ListView) runs.findViewById(R.id.lvCoach);
		Start.until(() -> list.getAdapter() != null);
		assertEquals(14, list.getAdapter().getCount()); // each hour from 07:00 to 20:00
		list.performItemClick(null, 0, 0);
		Activity coach = G1SearchScreensTest.open(CoachActivity.class, shadowOf(runs).getNextStartedActivity());
		ListView stops = (ListView) coach.findViewById(R.id.lvStationStay);
		// The first run's first stop departs at 07:00, the first of the fourteen hourly runs.
		assertEquals("07:00", ((TextView) stops.getAdapter().getView(0, null, stops).findViewById(R.id.tvDepart)).getText().toString());
	}

	@Test
	public void aFlightRunShowsItsAirline() throws Exception {
		TrafficRepository repo = (TrafficRepository) G1StationScreensTest.data().getService(TrafficRepository.class);
		TrafficPlanSet[] found = new TrafficPlanSet[1];
		// findPlanSet asks the server, so it runs on its own thread that is then joined; found is
		// a one-slot array because a lambda cannot assign a local variable.
		Thread search = new Thread(() -> found[0] = repo.findPlanSet(new RouteKey("广州 天河客运站", "深圳 华强北", "广州 天河客运站", "深圳 华强北", 6)));
		search.start();
		search.join();
		TrafficPlan plan = (TrafficPlan) found[0].getPlans().get(0);
		Course flight = (Course) plan.getCourses().get(0); // the stand-in flies no line: its coach is taken for a flight
		// Kind and operator are changed on the course held in memory, and the runs screen then
		// loads the plan by its key and shows that operator in its company field.
		flight.setKind("flight");
		flight.setOperator("南方航空");
		Activity runs = G1SearchScreensTest.open(PlanCoachsActivity.class, new Intent().putExtra("unite_id", plan.getKey()));
		ListView list = (ListView) runs.findViewById(R.id.lvCoach);
		Start.until(() -> list.getAdapter() != null);
		assertEquals("南方航空", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvCompany)).getText().toString());
	}

	@Test
	public void aUserSignsIn() {
		DataSource ds = G1StationScreensTest.data();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText("13800000000");
		((EditText) login.findViewById(R.id.txtPassword)).setText("123456");
		// Login finishes only after the server has answered, so the test waits on isFinishing
		// before reading the result.
		login.findViewById(R.id.btnLogin).performClick();
		Start.until(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The signed-in user is read back through CityService, showing that the typed login name
		// was kept.
		assertEquals("13800000000", ((CityService) ds.getService(CityService.class)).getCurrentUser().getLoginName());
	}
}
