/*
 * Attaches a Course to each Leg of a plan in the background, then asks the activity to show the
 * segments. Each vehicle's course is first looked up in the memory cache under a course: key. On a
 * miss it is loaded from trafficService, merged with the app component's object for the qualified
 * name, narrowed to the leg's stop range and cached. Legs that are null, have no vehicle or find
 * no course keep no course.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import app.cache.core.CodecUtil;
import app.store.MemoryCache;
import app.value.QualifiedName;
import app.common.text.util.CacheKeyUtils;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Leg;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.ArrayList;
import java.util.List;

class CourseLoadTask2 extends LoadingTask {
    /**
     * Holds the course and cache key of the leg being handled; these are shared across loop steps,
     * so after the run they hold the last leg's values.
     */
    Course course;
    String courseKey;
    List courses;
    final PlanDetailActivity planDetailActivity;

    public CourseLoadTask2(PlanDetailActivity planDetailActivity, Activity context, List list) {
        super(planDetailActivity, context, "请稍候", true);
        this.planDetailActivity = planDetailActivity;
        courses = new ArrayList();
        courses = list;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] arrParam = (String[]) params;
        MemoryCache memoryCache = planDetailActivity.appComponent.getConfigManager();

        for (Object element : courses) {
            Leg leg = (Leg) element;
            if (leg != null) {
                String vehicle = leg.getVehicle();
                if (!CodecUtil.isNullOrEmpty(vehicle)) {
                    courseKey = CacheKeyUtils.concat("course:", vehicle);
                    course = (Course) memoryCache.get(courseKey);
                    if (course != null) {
                        leg.setCourse(course);
                    } else {
                        course = (Course) ((TrafficRepository) planDetailActivity.trafficService).getObject(vehicle);
                        if (course != null) {
                            String desrc = QualifiedName.qualifyWith(vehicle, Course.class);
                            Course desCourse = (Course) this.planDetailActivity.appComponent.getObject(desrc);
                            course.copyFrom(desCourse);
                            // Start and end stops come from the leg's note and headsign, and
                            // getRoutes takes the index range between them.
                            int startIndex = course.indexOfStation(leg.getNote());
                            int endIndex = course.indexOfStation(leg.getHeadsign());
                            course.getRoutes(startIndex, endIndex);
                            leg.setCourse(course);
                            // Only freshly loaded courses are cached; a cache hit is attached as
                            // is, without recomputing routes for the current leg.
                            memoryCache.put(courseKey, course, 300000L);
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected void onSuccess() {
        PlanDetailActivity.showSegments(this.planDetailActivity);
    }
}
