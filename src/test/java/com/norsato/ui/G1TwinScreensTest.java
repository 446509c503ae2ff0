/*
 * Tests the plan detail screen reached from the plan list, and the stations-near screen reached
 * from the line input, each opened through the screen that starts it. text reads the string of a
 * TextView inside a row. The first test checks the detail segments in order: the start point, the
 * walk, the first ride and, last, the end point. The second test types a place, follows it to the
 * stations near it and picks a line from a station's dialog. It then passes that result back to
 * the input by hand and checks the input's own answer.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.traffic.Course;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service2.RouteService;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The G1 plan detail and stations-near screens, opened by the G1 screens that start them. */
@RunWith(RobolectricTestRunner.class)
public class G1TwinScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Casts the view with the given id to TextView and returns its text as a String.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aPlanTappedInThePlanListShowsItsRideFromStartToEnd() {
		G1LineScreensTest.data();
		// both guides were seen
		RuntimeEnvironment.getApplication().getSharedPreferences("system_preferences", 0).edit()
				.putBoolean("guide_plan", false).putBoolean("guide_plan_detail2", false).commit();
		RouteKey key = new RouteKey("火车站", "东站", "113.2590,23.1489", "广州东站", 0, "广州火车站", "东站"); // a walk to the station
		Activity plans = G1SearchScreensTest.open(PlanActivity.class, new Intent().putExtra("object", key));
		ListView list = (ListView) plans.findViewById(R.id.lvPlan);
		Start.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The plan is read from row 0 before the tap, so the detail can be compared with it.
		TrafficPlan plan = (TrafficPlan) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);

		Activity detail = Start.next(plans);
		// Segments are added in the background. Child 0 is the start point, child 1 the walk,
		// child 2 the first ride, and the last child the end point.
		ViewGroup box = (ViewGroup) detail.findViewById(R.id.boxPlanSegment);
		Start.until(() -> box.getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame: the line's name is set as it is measured
		assertEquals(plan.getFrom().getName(), text(box.getChildAt(0), R.id.tvPoint));
		// Line breaks are stripped from the displayed name before it is compared.
		assertEquals(((Course) plan.getCourses().get(0)).getName(), text(box.getChildAt(2), R.id.tvCourseName).replace("\n", ""));
		assertEquals("广州火车站", text(box.getChildAt(2), R.id.tvUpStationName));
		assertEquals(plan.getTo().getName(), text(box.getChildAt(box.getChildCount() - 1), R.id.tvPoint));
		box.getChildAt(1).findViewById(R.id.ivMap).performClick(); // the walk to the first ride
		assertEquals(PlanMapActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPlaceTypedInTheLineInputListsTheStationsNearItAndTheLinePickedThereIsTheInputsAnswer() {
		RouteService repo = (RouteService) G1LineScreensTest.data().getService(TrafficRepository.class);
		// the two lines through 体育西路, looked up before
		((TrafficRepository) repo).findCourse("gz_m1");
		((TrafficRepository) repo).findCourse("gz_b2");
		// This place lies near 体育西路. Typing 体育 lists it in row 1 with its city, as 广州 体育中心.
		G1SearchScreensTest.place(repo, "g1t_place", "体育中心", 113.3213, 23.1366);
		ActivityController<CourseInputActivity> inputs = Robolectric.buildActivity(CourseInputActivity.class,
				new Intent().putExtra("cityName", "广州")).setup();
		CourseInputActivity input = inputs.get();
		((EditText) input.findViewById(R.id.txtName)).setText("体育");
		ListView rows = (ListView) input.findViewById(R.id.lvCourse);
		// The list fills in the background. More than one row means the place row is present.
		Start.until(() -> rows.getAdapter().getCount() > 1);
		assertEquals("广州 体育中心", text(rows.getAdapter().getView(1, null, rows), R.id.tvName));
		rows.performItemClick(null, 1, 1);

		Activity near = Start.next(input);
		ListView stations = (ListView) near.findViewById(R.id.lvStation);
		Start.until(() -> stations.getAdapter() != null);
		assertEquals("体育西路", G1AroundScreensTest.row(stations, 0, R.id.tvName));
		stations.performItemClick(null, 0, 0);
		// The station's lines appear in a dialog after the tap, so the test waits for both the
		// dialog and its list.
		Start.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		ListView lines = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Two lines are offered, and the name of item 1 is kept as the expected answer.
		assertEquals(2, lines.getAdapter().getCount());
		String line = ((Course) lines.getAdapter().getItem(1)).getName();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(near.isFinishing());

		// The near screen's own result code and intent are handed to the input. The input then
		// finishes with RESULT_OK and the line name as "object".
		shadowOf(input).receiveResult(new Intent(input, StationNearActivity.class), shadowOf(near).getResultCode(),
				shadowOf(near).getResultIntent());
		assertTrue(input.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		assertEquals(line, shadowOf(input).getResultIntent().getStringExtra("object"));
		inputs.pause().stop().destroy(); // ends the screen's search loop
	}
}
