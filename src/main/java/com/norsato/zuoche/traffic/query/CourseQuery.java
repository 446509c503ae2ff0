/*
 * Declares a query interface, extending HandlerLookup, that finds a list of courses for a given
 * course, field index and wanted size, and finds a point for a qualified id and field index.
 */
package com.norsato.zuoche.traffic.query;

import geo.GeoPoint;
import app.value.QualifiedName;

import com.norsato.tern.ext.HandlerLookup;
import com.norsato.zuoche.traffic.Course;

import java.util.List;

public interface CourseQuery extends HandlerLookup {

    List findCourses(Course course, int fieldIndex, int wantedSize);

    GeoPoint findPoint(QualifiedName id, int fieldIndex);
}
