/*
 * Checks that a comment added to course gz_m1 is listed for that course and becomes a hotspot only
 * once the course is activated and flushed. pullHotspots is called three times. Before activation
 * it returns nothing, after it returns the one hotspot named after the course, and a further call
 * returns none, so each hotspot is delivered a single time.
 */
package com.norsato.sns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsato.DataSource;
import com.norsato.Start;
import com.norsato.sns.CourseComment;
import com.norsato.sns.Hotspot;
import com.norsato.sns.SnsService;
import com.norsato.traffic.Course;
import com.norsato.traffic.TrafficRepository;
import com.norsato.zuoche.ZuocheApplication;

import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 comments on a course and the hotspots they raise for riders of that course. */
@RunWith(RobolectricTestRunner.class)
public class SnsServiceImplTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void aCommentIsListedAndPushedOnceToRidersOfTheCourse() {
		DataSource ds = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource();
		TrafficRepository traffic = (TrafficRepository) ds.getService(TrafficRepository.class);
		SnsService sns = (SnsService) ds.getService(SnsService.class);

		Course course = traffic.findCourse("gz_m1");
		assertTrue(sns.addCourseComment(course, "", 4, 5, new Date(), "车厢很干净", false));
		List comments = sns.listCourseComments(course, "");
		// Exactly one comment is expected, so the course must carry no earlier comment in this
		// application's data.
		assertEquals(1, comments.size());
		assertEquals("车厢很干净", ((CourseComment) comments.get(0)).getContent());

		assertEquals("nobody rides the course yet", 0, sns.pullHotspots().size());
		course.activate();
		// The flush after activate stores the change before the next pull, which is the call that
		// finds the hotspot.
		course.flush();
		List hotspots = sns.pullHotspots();
		assertEquals(1, hotspots.size());
		assertEquals("地铁1号线", ((Hotspot) hotspots.get(0)).getSubject());
		assertEquals("a hotspot comes once", 0, sns.pullHotspots().size());
	}
}
