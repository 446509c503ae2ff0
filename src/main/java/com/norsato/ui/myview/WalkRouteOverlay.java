/*
 * Converts the route's points to map coordinates and draws them on the AMap as two markers and one
 * green polyline. The overlay keeps the markers and the line it added, so removeFromMap takes
 * exactly those off and can be called again safely. routePoints rebuilds the full point list on
 * each call, both for drawing and for fitting the camera.
 */
package com.norsato.ui.myview;

import android.app.Activity;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route on the map: a start marker, an end marker and one line through the points
 * of every step. removeFromMap takes away only what addToMap put there.
 */
public class WalkRouteOverlay {

    private AMap aMap;
    private WalkPath walkPath;
    private LatLng startPoint;
    private LatLng endPoint;
    /**
     * addToMap fills this list; calling addToMap twice without removing first adds a second set,
     * and removeFromMap clears all of them.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private Polyline polyline;

    public WalkRouteOverlay(Activity activity, AMap aMap, WalkPath walkPath,
                            LatLonPoint start, LatLonPoint end) {
        this.aMap = aMap;
        this.walkPath = walkPath;
        // Start and end are converted once here, while step points are converted each time
        // routePoints runs.
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * The start, every step's points in order, then the end.
     */
    private List<LatLng> routePoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(startPoint);
        for (WalkStep step : walkPath.getSteps()) {
            // A path with no steps yields just the start and then the end, which draws a straight
            // segment.
            for (LatLonPoint p : step.getPolyline()) {
                points.add(toLatLng(p));
            }
        }
        points.add(endPoint);
        return points;
    }

    public void addToMap() {
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_start))));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_dest))));
        // The polyline reference is kept so removeFromMap can take the line off later.
        polyline = aMap.addPolyline(new PolylineOptions().addAll(routePoints())
                .color(Color.parseColor("#6db74d")).width(18f));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        // The null check lets removeFromMap run before addToMap, or twice in a row, without
        // failing.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Moves the camera so the whole route is in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : routePoints()) {
            builder.include(p);
        }
        // 50 is the padding in pixels kept between the route and the map edges; moveCamera jumps
        // there without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
}
