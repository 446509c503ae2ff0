/*
 * Finds the stations near a point in the background and marks them on the nearby-station map. The
 * point string is the first string parameter. The result is true only for a non-empty list, and
 * onSuccess stores that list on the map screen before adding the station markers.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

import com.norsato.util.StringUtils;

class StationLinesLoadTask extends LoadingTask {
    public StationLinesLoadTask(StationNearMapActivity map, Activity activity){
        super(map,activity,"加载中",true);
        this.map=map;
    }
    final StationNearMapActivity map;
    private List list;

    @Override
    protected Object doInBackground(Object[] params) {
        String pointString=((String[])params)[0];
        list=((TrafficRepository)map.trafficService).findStationsByPoint(pointString);
        
        return !StringUtils.isEmpty(list);
    }
    @Override
    protected void onSuccess() {
        map.stations=list;
        StationNearMapActivity.addStationMarkers(map, list);
    }
}
