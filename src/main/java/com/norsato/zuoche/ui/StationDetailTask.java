/*
 * Loads a station and the courses that stop at it, then shows them on StationDetailActivity. Each
 * is looked up first in the app's memory cache and fetched only when missing, and found values are
 * written back to the cache. doInBackground returns true only when both a station and a non-empty
 * course list exist; onFailure swaps in the not-found view.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.util.StringUtils;
import app.common.text.util.CacheKeyUtils;
import app.store.MemoryCache;
import app.cache.core.CodecUtil;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.ui.model.CityItem;
import geo.GeoPoint;
import geo.Place;

import java.util.List;

/**加载车站详细信息**/
class StationDetailTask extends LoadingTask {
    final StationDetailActivity activity;

    CityItem param;
    Station station;
    List courses;

    public StationDetailTask(StationDetailActivity activity, Activity host, CityItem param) {
        super(activity, host, "", true);
        this.activity = activity;
        this.param = param;
    }

    @Override
    protected void onFailure() {
        activity.showViews(activity.notFoundView);
        activity.hideViews(activity.dataView);
    }

    @Override
    protected Object doInBackground(Object[] p1) {
        String stationCode = param.getId();
        // getId serves as the station code for cache keys and lookups; getCode is a possibly empty
        // text that is decoded as JSON.
        String name = param.getCode();
        MemoryCache cache = activity.appComponent.getConfigManager();
        final String cacheKey1 = CacheKeyUtils.concat("station:", stationCode);
        station = (Station)cache.get(cacheKey1);
        if (station == null) {
            // With no text the station is fetched from the repository; otherwise it is decoded
            // from that text as a Station.
            if (CodecUtil.isNullOrEmpty(name)) {
                station = (Station)((TrafficRepository)activity.trafficService).getObject(stationCode);
            } else {
                station = (Station)CacheKeyUtils.fromJson(activity.appComponent, Station.class, name);
            }
        }
        if (station != null) {
            // The station is written back even on a cache hit, with the same 600000L argument as
            // the course list.
            cache.put(cacheKey1, station, 600000L);
            // 缺少坐标时按区域重新查找
            if (station.getPoint() == null || station.getPoint().isInvalid()) {
                GeoPoint point = station.lookupArea(1);
                Place p = new Place(point);
                station.setPoint(p);
            }
        }

        final String cacheKey = CacheKeyUtils.concat("coursesOfStation:", stationCode);
        courses = (List)cache.get(cacheKey);
        // An empty cached list counts as a miss, and an empty fetch result is not cached, so the
        // next run asks the repository again.
        if (StringUtils.isEmpty(courses)) {
            courses = ((TrafficRepository)activity.trafficService).getCoursesOfStation(stationCode);
            if (!StringUtils.isEmpty(courses)) {
                cache.put(cacheKey, courses, 600000L);
            }
        }
        
        if (station == null ||
        StringUtils.isEmpty(courses)) {
        	return false;
        }
        return true;
    }

    @Override
    protected void onSuccess() {
        activity.showViews(activity.dataView);
        activity.hideViews(activity.notFoundView);
        activity.station = station;

        // A new adapter is created on each success, with its list replaced by the loaded courses.
        activity.courseAdapter = new CourseListAdapter2(activity);
        activity.courseAdapter.list = courses;
        activity.courseAdapter.notifyDataSetChanged();
        activity.courseList.setAdapter(activity.courseAdapter);
    }
}
