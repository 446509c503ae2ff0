/*
 * Loads the Station behind a Station2 stop for CourseDetailActivity. It looks first in the config
 * manager's MemoryCache under a course_station: key and otherwise asks the traffic repository,
 * caching a fetched station with 600000 as the lifetime argument. onSuccess hands the station to
 * the activity and opens it, and a null fetch returns false.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.Station2;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import app.store.MemoryCache;
import app.common.text.util.CacheKeyUtils;

class StationLoadTask extends LoadingTask {
    Station station;
    Station2 stop;
    final CourseDetailActivity courseDetailActivity;

    public StationLoadTask(CourseDetailActivity courseDetailActivity, Activity activity, Station2 stop) {
        super(courseDetailActivity, activity, "加载中", true);
        this.courseDetailActivity = courseDetailActivity;
        this.stop = stop;
    }

    @Override
    protected Object doInBackground(Object objects[]) {
        MemoryCache cache = courseDetailActivity.appComponent.getConfigManager();
        // The cache key uses the stop's id, the same id the fetch uses.
        String cacheKey = CacheKeyUtils.builder("course_station:").append(stop.id.getId()).toString();
        station = (Station) cache.get(cacheKey);
        if (station != null)
            return true;
        String stationId = stop.id.getId();
        station = (Station) ((TrafficRepository) courseDetailActivity.trafficService).getObject(stationId);
        // Only a non-null station is cached, so a failed lookup goes back to the repository on the
        // next run.
        if (station != null)
            cache.put(cacheKey, station, 600000);
        return station != null;
    }

    @Override
    protected void onSuccess() {
        courseDetailActivity.station = station;
        CourseDetailActivity.openStation(courseDetailActivity);
    }
}
