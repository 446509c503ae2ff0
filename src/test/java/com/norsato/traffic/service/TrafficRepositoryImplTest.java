/*
 * Exercises TrafficRepositoryImpl, taken from the application's DataSource, against the server
 * Start.serve runs. One test fetches course gz_b1, finds it kept locally with its stations and
 * then deletes it. Another runs a route search on its own thread and reloads the resulting plan
 * from storage after clearing the in-memory repository. The last stores a Poi and a search-history
 * entry and finds them again by city, keyword, point and prefix.
 */
package com.norsato.traffic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsato.DataSource;
import com.norsato.Start;
import com.norsato.geo.AccuratePoint;
import com.norsato.traffic.Course;
import com.norsato.traffic.PlaceKey;
import com.norsato.traffic.Poi;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.zuoche.ZuocheApplication;

import java.util.List;

import app.value.QualifiedName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1 traffic data of the guest: courses fetched from the stand-in and kept, POIs kept and found. */
@RunWith(RobolectricTestRunner.class)
public class TrafficRepositoryImplTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static TrafficRepositoryImpl traffic() {
		DataSource ds = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataSource();
		return (TrafficRepositoryImpl) ds.getService(TrafficRepository.class);
	}

	@Test
	public void coursesComeFromTheServerAndAreKept() {
		TrafficRepositoryImpl traffic = traffic();
		Course course = traffic.findCourse("gz_b1");
		assertEquals("B1路", course.getName());
		assertEquals("B1路   [往 广州火车站]", course.getTokenValue());
		// findCourse keeps what it fetches, so the course is recorded without an explicit save.
		assertTrue(traffic.hasRecord(Course.class, "gz_b1"));

		// The stations come from the kept course; the second of its 4 stations is 农讲所.
		List stations = traffic.listStations("gz_b1");
		assertEquals(4, stations.size());
		assertEquals("农讲所", ((Station) stations.get(1)).getName());
		assertEquals("the kept course stops there", 1, traffic.listCoursesOf("gz03").size());
		assertEquals(0, traffic.listCoursesOf("gz09").size());

		// Deleting by the key's id removes the record that findCourse kept, so hasRecord turns
		// false.
		traffic.deleteCourse(course.getKey().getId());
		assertFalse(traffic.hasRecord(Course.class, "gz_b1"));
	}

	@Test
	public void aPlanOfThePlanSearchIsKeptWithItsWalkAndItsBoardingAndAlightingStations() throws Exception {
		TrafficRepositoryImpl traffic = traffic();
		// from a point some 300 m west of 广州火车站
		RouteKey key = new RouteKey("西边", "东站", "113.2540,23.1489", "广州东站", 0);
		TrafficPlanSet[] found = new TrafficPlanSet[1];
		// findPlanSet runs on its own thread and join waits for it; the one-element array carries
		// the result out of the lambda, which can only capture effectively final locals.
		Thread search = new Thread(() -> found[0] = traffic.findPlanSet(key));
		search.start();
		search.join();
		TrafficPlan plan = (TrafficPlan) found[0].getPlans().get(0);
		assertEquals(0, plan.getTypeAt(0)); // a walk to the first station
		assertTrue(plan.getCountAt(0) > 200);
		// Two extras per course; the last one is a qualified name whose suffix is 广州东站, the
		// destination station of the search.
		assertEquals(2 * plan.getCourses().size(), plan.getExtras().size());
		assertEquals("广州东站", QualifiedName.valueOf((String) plan.getExtras().get(plan.getExtras().size() - 1)).getSuffix());

		// Clearing the plan repository forces getEntityById to load the plan from storage, which
		// the identity check confirms by requiring a different instance with equal types, counts
		// and extras.
		traffic.context.getRepository(TrafficPlan.class).clear();
		TrafficPlan kept = (TrafficPlan) traffic.context.getEntityById(plan.getKey());
		assertTrue(kept != plan);
		assertEquals(plan.getTypes(), kept.getTypes());
		assertEquals(plan.getCounts(), kept.getCounts());
		assertEquals(plan.getExtras(), kept.getExtras());
	}

	@Test
	public void poisAreKeptAndFoundByCityNameAndPoint() {
		TrafficRepositoryImpl traffic = traffic();
		Poi poi = new Poi(traffic, "home", true);
		poi.setCity("广州");
		poi.setGeoPosition(AccuratePoint.create(113.3, 23.1, 1));
		poi.setName("家附近的公园");
		// flush stores the Poi; findPlaces, findPoi and listAll below all depend on it.
		poi.flush();

		// PlaceKey filters by city: the same keyword 公园 finds the Poi under 广州 and nothing under
		// 深圳.
		assertEquals(1, traffic.findPlaces(new PlaceKey("广州", "公园", 0)).size());
		assertEquals(0, traffic.findPlaces(new PlaceKey("深圳", "公园", 0)).size());
		assertEquals("家附近的公园", traffic.findPoi(AccuratePoint.create(113.3, 23.1, 1)).getName());
		assertEquals(1, traffic.listAll(Poi.class, 10).size());

		// findPoiHistory with a null second argument gives an entry for the query 广州 公园; touch and
		// flush store it so listHistoryOf finds it by city 广州 and the prefix 广州 公.
		com.norsato.traffic.PoiHistory searched = traffic.findPoiHistory("广州 公园", null);
		searched.touch();
		searched.flush();
		assertEquals(1, traffic.listHistoryOf("广州", "广州 公").size());
	}
}
