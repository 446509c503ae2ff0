// Stand-in for the Baidu map SDK's route overlay helper (not served): adds a walking line with start and end markers to a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a route's line and end markers and removes just those; markers get the getters' null icons,
 * and zoomToSpan only recentres at the current zoom, where the Baidu helper fits the whole route.
 */
public class WalkingRouteOverlay {

    private final BaiduMap map;
    private final List<Overlay> added = new ArrayList<Overlay>();
    private WalkingRouteLine line;

    public WalkingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(WalkingRouteLine line) {
        this.line = line;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public void addToMap() {
        List<LatLng> points = line.getPoints();
        added.add(map.addOverlay(new PolylineOptions().width(10).color(0xAA00AA33).points(points)));
        added.add(map.addOverlay(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10)));
        added.add(map.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()).zIndex(10)));
    }

    public void removeFromMap() {
        for (Overlay o : added) {
            o.remove();
        }
        added.clear();
    }

    /** Centres the map on the middle of the route's box. */
    public void zoomToSpan() {
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng p : line.getPoints()) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        LatLng center = new LatLng((south + north) / 2, (west + east) / 2);
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).build()));
    }
}
