/*
 * Interface for route queries that return raw Lists of courses, stations or line segments, plus a
 * data-load call, a course-name lookup and a GeoPoint factory keyed by a QualifiedName.
 */
package com.norsato.traffic.service2;

import com.norsato.geo.GeoPoint;
import app.value.QualifiedName;
import com.norsato.tern.ext.HandlerLookup;
import com.norsato.traffic.Course;
import com.norsato.traffic.LineInfo;
import com.norsato.traffic.Station;

import java.util.List;

/**
 * Route queries over courses, stations and line segments; it is also a HandlerLookup.
 */
public interface RouteService extends HandlerLookup {
    /**
     * Returns a raw List, so callers must cast each element to the type they expect.
     */
    List listStations(Course course, int first, int last);

    List listSegments(Course course, LineInfo lineInfo);

    List listCourses(Station station);

    void loadData(String examinerId, String stationId, GeoPoint point);

    String getCourseName(Course course);

    GeoPoint createLoader(QualifiedName scopedName);
}
