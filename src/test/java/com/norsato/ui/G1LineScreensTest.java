/*
 * Robolectric tests of line screens: posting a comment on a line, listing a line's comments while
 * a guest is sent to log in, and loading a city's metro map. data returns the application's
 * DataSource, which this class and the other G1 tests use to reach services by class. The comment
 * screens are opened with the line's key as unite_id and an empty index. Each test then waits with
 * Start.until for the screen's asynchronous work before asserting.
 */
package com.norsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.sns.CourseComment;
import com.norsato.sns.SnsService;
import com.norsato.traffic.Course;
import com.norsato.traffic.TrafficRepository;
import com.norsato.zuoche.ZuocheApplication;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 line screens opened by the host on the G1 data layer and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class G1LineScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Only casts and returns the application's DataSource; it seeds nothing.
	 */
	static DataSource data() {
		DataSource ds = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource();
		return ds;
	}

	@Test
	public void aCommentPostedOnALineIsListedByTheServer() {
		DataSource ds = data();
		Course course = ((TrafficRepository) ds.getService(TrafficRepository.class)).findCourse("gz_b1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCommentEditActivity.class)
				.putExtra("unite_id", course.getKey()).putExtra("index", "");
		// The two ratings and the text must be set before btnAppear posts them.
		Activity edit = Robolectric.buildActivity(CourseCommentEditActivity.class, intent).setup().get();
		((RatingBar) edit.findViewById(R.id.rbEnvironment)).setRating(4);
		((RatingBar) edit.findViewById(R.id.rbService)).setRating(5);
		((EditText) edit.findViewById(R.id.txtContent)).setText("司机开得很稳当");
		edit.findViewById(R.id.btnAppear).performClick();
		// The editor finishes only after the post, so waiting on isFinishing makes the server
		// listing below come after it.
		Start.until(edit::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		List comments = ((SnsService) ds.getService(SnsService.class)).listCourseComments(course, "");
		// The last comment in the listing must be the one just posted.
		assertEquals("司机开得很稳当", ((CourseComment) comments.get(comments.size() - 1)).getContent());
	}

	@Test
	public void aLinesCommentsAreListedAndAGuestIsSentToLogInToPost() {
		DataSource ds = data();
		Course course = ((TrafficRepository) ds.getService(TrafficRepository.class)).findCourse("gz_b2");
		((SnsService) ds.getService(SnsService.class)).addCourseComment(course, "", 3, 4, null, "早班车很准时", false);
		// The comment is added through SnsService before the screen opens, so the list has it once
		// its load completes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCommentActivity.class)
				.putExtra("unite_id", course.getKey()).putExtra("index", "");
		Activity list = Robolectric.buildActivity(CourseCommentActivity.class, intent).setup().get();
		ListView comments = (ListView) list.findViewById(R.id.lvComment);
		Start.until(() -> comments.getAdapter().getCount() > 0);
		assertEquals("早班车很准时", ((CourseComment) comments.getAdapter().getItem(0)).getContent());

		// No user signed in during this test, so posting sends the guest to LoginActivity.
		list.findViewById(R.id.btnAppear).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMetroMapOfTheCityIsLoadedFromTheServer() {
		G1StationScreensTest.data();
		G1HostScreensTest.openHost(); // it updates the metro cities from the server
		com.norsato.zuoche.system.account.CityVisibility cities = (com.norsato.zuoche.system.account.CityVisibility)
				((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore().getService(com.norsato.zuoche.system.SystemProvider.class);
		// The metro cities reach the system provider asynchronously after the host opens; all
		// three must be there before the metro screen is built.
		Start.until(() -> cities.getMetroCities().size() == 3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MetroActivity.class).putExtra("city", "广州");
		Activity metro = Robolectric.buildActivity(MetroActivity.class, intent).setup().get();
		ImageView map = (ImageView) metro.findViewById(R.id.ivMetro);
		// clearImage shows an empty bitmap first: wait for the loaded one
		Start.until(() -> map.getDrawable() != null && map.getDrawable().getIntrinsicWidth() > 0);
		assertEquals(16, map.getDrawable().getIntrinsicWidth());
		// The change-city button lists the metro cities in a dialog, one row each.
		metro.findViewById(R.id.btnChangeCity).performClick();
		assertEquals(3, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getCount()); // 广州, 深圳, 北京
	}
}
