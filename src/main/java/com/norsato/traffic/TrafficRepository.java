/*
 * Contract for traffic data storage and lookup. It fetches courses, stations, places, Poi, plan
 * sets and histories by key or text, and lists or deletes records by class. It also exposes paged
 * tables and schemas per class, and reports the stored times, user details, database name and
 * ringtone title. Implementations choose how each lookup is served.
 */
package com.norsato.traffic;

import android.graphics.Bitmap;

import com.norsato.geo.AccuratePoint;
import com.norsato.geo.GeoPoint;
import app.value.PagedIterator;

import java.util.Date;
import java.util.List;

public interface TrafficRepository {

	Bitmap loadImage(String url);

	Course findCourse(final String key);

	List listCoursesOf(final String station);

	List listStations(final String line);

	Awoke findAwoke(final String line);

	List findPlaces(final PlaceKey pk);

	Poi findPoi(final AccuratePoint pp);

	/**
	 * RouteKey.reversed gives the key for the opposite direction, so a caller can look up a return
	 * route through the same method.
	 */
	TrafficPlanSet findPlanSet(final RouteKey key);

	void deleteCourse(final String courseId);

	List listHistory(final String line);

	CourseHistory findCourseHistory(final String line);

	Date getSaveTime();

	Date getLoadTime();

	List listAll(final Class cl, final int max);

	String getDbName();

	Date getSyncTime();

	Date getStartTime();

	Date getEndTime();

	Date getQueryTime();

	PagedIterator tableFor(final Class t);

	PagedIterator getTable();

	String getUserId();

	String getUserName();

	List findByFilter(final GeoPoint poi);

	Date getRecordQuery();

	List listBetween(final String fromId, final String toId);

	List listHistoryOf(final String city, final String text);

	PoiHistory findPoiHistory(final String poi1, final String poi2);

	boolean hasTable(final Class schema);

	Date sync();

	PagedIterator schemaFor(final Class t);

	boolean hasRecord(final Class t, final String id);

	/** The courses of the city whose name holds the query's name, from the server; each is kept. */
	List findCourses(final CourseQuery query);

	void deleteAll(final Class t);

	/** The title of the ringtone last chosen for a reminder. */
	String getRingName();

	void setRingName(final String title);
}
