/*
 * Runs a course sync through the activity's traffic service, cast to TrafficRepository, on
 * whatever thread executes this runnable.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.traffic.data.TrafficRepository;

class CourseRefreshRunnable implements Runnable{

    final CourseDetailActivity activity;
    CourseRefreshRunnable(final CourseDetailActivity activity){
        this.activity= activity;
    }

    @Override
    public void run() {
        ((TrafficRepository)activity.trafficService).syncCourses();
    }
}
