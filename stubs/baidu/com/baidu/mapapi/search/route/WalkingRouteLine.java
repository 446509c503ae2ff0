// Stand-in for the Baidu search SDK (not served): one walking route, as a line of points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class WalkingRouteLine {

    private final List<LatLng> points;
    private final int distance;
    private final int duration;

    WalkingRouteLine(List<LatLng> points, int distance, int duration) {
        this.points = points;
        this.distance = distance;
        this.duration = duration;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
