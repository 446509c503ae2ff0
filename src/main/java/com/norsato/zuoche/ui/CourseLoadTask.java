/*
 * Loads a course by uid for CourseDetailActivity. doInBackground checks the config manager's
 * MemoryCache under a course: key, falls back to the traffic repository, patches the fetched
 * course with the object the app component holds under the qualified uid, and caches the result.
 * onSuccess hands the course to the activity and fills its detail views, and onFailure shows the
 * no-result view instead.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import app.store.MemoryCache;
import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

class CourseLoadTask extends LoadingTask {
    Course course;
    final CourseDetailActivity courseDetailActivity;
    String uid;

    public CourseLoadTask(CourseDetailActivity courseDetailActivity, Activity activity) {
        super(courseDetailActivity, activity, "加载中", true);
        this.courseDetailActivity = courseDetailActivity;
    }

    @Override
    protected void onFailure() {
        courseDetailActivity.showViews(courseDetailActivity.noResultView);
        courseDetailActivity.hideViews(courseDetailActivity.hasDetailView);
    }

    @Override
    protected Object doInBackground(Object objects[]) {
        // The first execute argument must be the course uid as a String.
        uid = (String) objects[0];
        MemoryCache cache = courseDetailActivity.appComponent.getConfigManager();
        String cacheKey = CacheKeyUtils.builder("course:").append(uid).toString();
        course = (Course) cache.get(cacheKey);
        if (course == null) {
            course = (Course) ((TrafficRepository) courseDetailActivity.trafficService).getObject(uid);
            if (course != null) {
                // uid is overwritten with its qualified form, so after a fetch the field no longer
                // holds the raw uid; the cache key was built earlier and keeps the raw one.
                uid= QualifiedName.qualifyWith(uid, Course.class);
                Course dataPatch = (Course)courseDetailActivity.appComponent.getObject(uid);
                course.copyFrom(dataPatch);
                // Only a fetched and patched course is cached, with 600000 as the lifetime
                // argument. A null fetch leaves the cache untouched, so the next run tries the
                // repository again.
                cache.put(cacheKey, course, 600000);
            }
        }
        // A cache hit skips the patch step, because the stored course was patched before it was
        // put in the cache.
        return course != null;
    }

    @Override
    protected void onSuccess() {
        courseDetailActivity.course = course;
        // With no path name the traffic option view is hidden, and nothing in this task shows it
        // again.
        if (CodecUtil.isNullOrEmpty(courseDetailActivity.course.getPathName()))
            courseDetailActivity.hideViews(courseDetailActivity.trafficOptionView);
        courseDetailActivity.refreshFavoriteState();
        courseDetailActivity.fillCourseDetail();
        courseDetailActivity.showViews(courseDetailActivity.hasDetailView);
        courseDetailActivity.hideViews(courseDetailActivity.noResultView);
    }
}
