/*
 * Checks that ReceiveService turns a comment on an active course into a notification. Start.serve
 * runs before the class and Start.stop after it. hotspotReceived prepares course gz_m1 and its
 * comment, starts the service once and polls until the NotificationManager holds a notification
 * under R.layout.hotspot. The test then reads that notification's text and the screen its intent
 * opens.
 */
package com.norsato.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.sns.SnsService;
import com.norsato.traffic.Course;
import com.norsato.traffic.TrafficRepository;
import com.norsato.zuoche.ZuocheApplication;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The G1 hotspot service: a comment on a course the rider keeps comes as a notification. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveServiceTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** A comment on a ridden course, then the receive service: the server's hotspot for that course is notified. */
	public static Notification hotspotReceived() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		DataSource ds = app.getDataSource();
		Course course = ((TrafficRepository) ds.getService(TrafficRepository.class)).findCourse("gz_m1");
		// The course is activated and flushed before the comment is added; SnsServiceImplTest
		// shows that pullHotspots yields nothing for a course that is not active.
		course.activate();
		course.flush();
		((SnsService) ds.getService(SnsService.class)).addCourseComment(course, "", 4, 5, new Date(), "车厢很干净", false);

		Robolectric.buildService(ReceiveService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service may post the notification after startCommand returns, so Start.until polls
		// until the notification under the id R.layout.hotspot exists.
		Start.until(() -> shadowOf(nm).getNotification(R.layout.hotspot) != null);
		return shadowOf(nm).getNotification(R.layout.hotspot);
	}

	@Test
	public void hotspotOfARiddenCourseIsNotified() {
		Notification n = hotspotReceived();
		assertEquals("地铁1号线", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.norsato.ui.HotspotDetailActivity", open.getComponent().getClassName());
	}
}
