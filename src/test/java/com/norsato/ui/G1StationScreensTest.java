/*
 * Tests the line, station, reminder, place-input, coach and city screens on the shared data, with
 * 广州 set as the current city by data(). Here open returns the typed screen, so no cast is needed.
 * Results between screens are moved by hand: a chooser's result intent is fed to its caller with
 * receiveResult, and a tab's starts are caught on a parent set with setParent. Screens whose
 * controllers are kept are paused, stopped and destroyed at the end.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.sns.SnsService;
import com.norsato.system.CityService;
import com.norsato.system.UserStore;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseStop;
import com.norsato.traffic.LineInfo;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.route.PlaceInfo;

import app.value.QualifiedName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

/** G1 line, station, reminder, place, coach and city screens opened by the host on the G1 data layer. */
@RunWith(RobolectricTestRunner.class)
public class G1StationScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Every test calls this. The city is set through CityService after the data layer is built.
	 */
	static DataSource data() {
		DataSource ds = G1LineScreensTest.data();
		((CityService) ds.getService(CityService.class)).setCurrentCity("广州");
		return ds;
	}

	/**
	 * The generic return type hands callers the screen class itself.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void aLineSearchListsTheLinesStationsAndOpensAStation() {
		DataSource ds = data();
		// a signed-in user's find at 越秀公园
		((UserStore) ds.getService(UserStore.class)).getUserByLogin("13800000000", "123456");
		((SnsService) ds.getService(SnsService.class)).addInteresting("Station$gz02", "站台新装了雨棚", null);
		CourseSearchActivity search = open(CourseSearchActivity.class, new Intent());
		// The search page is a tab: what it starts goes through its host
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With a parent set, the search's startActivity is recorded on host, so the found intent
		// is read from host.
		shadowOf(search).setParent(host);
		((TextView) search.findViewById(R.id.tvCourse)).setText("B1");
		search.findViewById(R.id.btnSearch).performClick();
		Intent found = shadowOf(host).getNextStartedActivity();

		// The controller is kept so the line screen can be destroyed at the end.
		ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, found).setup();
		CourseActivity line = controller.get();
		ListView stations = (ListView) line.findViewById(R.id.lvStation);
		// Stations load in the background, so the test waits for an adapter with more than one
		// row.
		Start.until(() -> stations.getAdapter() != null && stations.getAdapter().getCount() > 1);
		assertEquals(4 + 1, stations.getAdapter().getCount()); // and the footer
		assertEquals("北京路", ((CourseStop) stations.getAdapter().getItem(0)).getName());
		assertEquals("地铁1号线", ((CourseStop) stations.getAdapter().getItem(1)).getNote());
		assertEquals("B1路[往广州火车站]", ((TextView) line.findViewById(R.id.tvTitle)).getText().toString());

		// Position 2 is the third stop, 越秀公园, and the station screen is built from the intent the
		// line screen started.
		stations.performItemClick(stations.getChildAt(0), 2, 2);
		Activity station = Robolectric.buildActivity(StationActivity.class, shadowOf(line).getNextStartedActivity()).setup().get();
		assertEquals("越秀公园", ((TextView) station.findViewById(R.id.tvHeaderTitle)).getText().toString());
		line.findViewById(R.id.btnAttention).performClick(); // 关注: the line is listed under 我的关注
		ListView followed = (ListView) open(AttentionActivity.class, new Intent()).findViewById(R.id.lvCourse);
		Start.until(() -> followed.getAdapter() != null && followed.getAdapter().getCount() == 1);
		ListView finds = (ListView) station.findViewById(R.id.lvFind);
		// The station's finds list shows the note added by the signed-in user. Its first row's
		// title starts with that user's name.
		Start.until(() -> finds.getAdapter().getCount() > 0);
		assertTrue(((TextView) finds.getAdapter().getView(0, null, finds).findViewById(R.id.tvTitle)).getText().toString().startsWith("小明"));
		controller.pause().stop().destroy(); // ends the screen's refresh loop
	}

	@Test
	public void aReminderIsAddedForAStationOfALineChosenBySearch() {
		DataSource ds = data();
		AwokeAddActivity add = open(AwokeAddActivity.class, new Intent());
		// Choosing a line opens a chooser. Searching B2 there and tapping row 0 finishes the
		// chooser with a result.
		add.findViewById(R.id.btnChooseCourse).performClick();
		Activity choose = Start.next(add);
		((EditText) choose.findViewById(R.id.txtCourse)).setText("B2");
		choose.findViewById(R.id.btnSearch).performClick();
		ListView courses = (ListView) choose.findViewById(R.id.lvCourse);
		Start.until(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0);
		courses.performItemClick(null, 0, 0);
		assertTrue(choose.isFinishing());
		// Robolectric does not pass a finished screen's result back by itself, so the chooser's
		// result intent is handed to add with RESULT_OK.
		shadowOf(add).receiveResult(new Intent(add, AwokeCourseActivity.class), Activity.RESULT_OK,
				shadowOf(choose).getResultIntent());

		add.findViewById(R.id.btnChooseStation).performClick();
		// Item 1 of the station dialog for B2 is 天河购物中心.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("天河购物中心", ((TextView) add.findViewById(R.id.tvStationName)).getText().toString());
		add.findViewById(R.id.btnAdd).performClick();
		Start.until(add::isFinishing);

		// The reminder's key comes back as unite_id. Looking it up gives the Awoke, whose code has
		// the plain id gz07 for that station.
		QualifiedName id = (QualifiedName) shadowOf(add).getResultIntent().getSerializableExtra("unite_id");
		Awoke awoke = (Awoke) ds.getEntityById(id);
		assertEquals("gz07", QualifiedName.valueOf(awoke.getCode()).getPlainId());
		assertTrue(awoke.isStarted());
		// No ring was chosen, so the ring name is the default 默认铃声.
		assertEquals("默认铃声", ((TrafficRepository) ds.getService(TrafficRepository.class)).getRingName());
	}

	@Test
	public void anotherLineChosenAfterAStationAsksForItsOwnStation() {
		data();
		AwokeAddActivity add = open(AwokeAddActivity.class, new Intent());
		// A line and a station are chosen, then a different line. Switching lines must clear the
		// station, so the add button is refused with a toast and the screen stays open.
		chooseLine(add, "B2");
		add.findViewById(R.id.btnChooseStation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		chooseLine(add, "B1"); // and no station of B1 chosen
		assertEquals("", ((TextView) add.findViewById(R.id.tvStationName)).getText().toString());
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("请选择提醒站点", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
	}

	/**
	 * Repeats the chooser steps of the earlier test, but waits until row 0's name starts with the
	 * searched name, so rows left from an earlier line are not tapped.
	 */
	static void chooseLine(AwokeAddActivity add, String name) {
		add.findViewById(R.id.btnChooseCourse).performClick();
		Activity choose = Start.next(add);
		((EditText) choose.findViewById(R.id.txtCourse)).setText(name);
		choose.findViewById(R.id.btnSearch).performClick();
		ListView courses = (ListView) choose.findViewById(R.id.lvCourse);
		Start.until(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0
				&& ((Course) courses.getAdapter().getItem(0)).getName().startsWith(name));
		courses.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(new Intent(add, AwokeCourseActivity.class), Activity.RESULT_OK,
				shadowOf(choose).getResultIntent());
	}

	@Test
	public void theScreensOpenShowingTheirContent() {
		DataSource ds = data();
		// gz_m1 is found by id, and its key opens the coach screen together with a LineInfo named
		// 地铁1号线早班.
		Course course = ((TrafficRepository) ds.getService(TrafficRepository.class)).findCourse("gz_m1");

		LineInfo coach = new LineInfo();
		coach.setName("地铁1号线早班");
		Activity coachScreen = open(CoachActivity.class, new Intent().putExtra("unite_id", course.getKey()).putExtra("object", coach));
		assertEquals("地铁1号线早班", ((TextView) coachScreen.findViewById(R.id.tvTitle)).getText().toString());
		// The coach screen shows five stays plus one extra row.
		assertEquals(5 + 1, ((ListView) coachScreen.findViewById(R.id.lvStationStay)).getAdapter().getCount());

		Activity places = open(PoiInputActivity.class, new Intent().putExtra("city", "广州"));
		ListView list = (ListView) places.findViewById(R.id.lvPoi);
		// Before anything is typed, row 0 is 我的位置. Tapping it returns PlaceInfo.MY_LOCATION as
		// "object".
		assertEquals("我的位置", ((PlaceInfo) list.getAdapter().getItem(0)).name);
		list.performItemClick(null, 0, 0);
		assertEquals(PlaceInfo.MY_LOCATION.name,
				((PlaceInfo) shadowOf(places).getResultIntent().getSerializableExtra("object")).name);

		Activity cities = open(CityVisiblesActivity.class, new Intent());
		ExpandableListView groups = (ExpandableListView) cities.findViewById(R.id.lvCity);
		assertEquals("热门城市", groups.getExpandableListAdapter().getGroup(0));
		// The second child of the last-city box shows the current city.
		assertEquals("广州", ((TextView) ((android.view.ViewGroup) cities.findViewById(R.id.boxLastCity)).getChildAt(1)).getText().toString());

		// The intent carries no class; buildActivity supplies the component. Typing B1 and
		// pressing OK returns the plain text as "object".
		ActivityController<CourseInputActivity> inputs = Robolectric.buildActivity(CourseInputActivity.class,
				new Intent().putExtra("cityName", "广州")).setup();
		((EditText) inputs.get().findViewById(R.id.txtName)).setText("B1");
		inputs.get().findViewById(R.id.btnOk).performClick();
		assertEquals("B1", shadowOf(inputs.get()).getResultIntent().getStringExtra("object"));
		inputs.pause().stop().destroy(); // ends the screen's search loop
	}
}
