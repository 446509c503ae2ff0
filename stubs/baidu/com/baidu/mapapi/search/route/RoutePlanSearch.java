// Stand-in for the Baidu search SDK (not served): walking routes laid along the street grid (north-south, then east-west) between the two points.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {

    /** Walking speed used for durations, in metres per second. */
    private static final double SPEED = 1.2;

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** The answer arrives on the main looper, as the real SDK's does after its network call. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        LatLng from = option.from.location;
        LatLng to = option.to.location;
        LatLng corner = new LatLng(to.latitude, from.longitude);
        double metres = distance(from, corner) + distance(corner, to);
        List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
        lines.add(new WalkingRouteLine(Arrays.asList(from, corner, to), (int) Math.round(metres),
                (int) Math.round(metres / SPEED)));
        final WalkingRouteResult result = new WalkingRouteResult(lines);
        final OnGetRoutePlanResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static double distance(LatLng p, LatLng q) {
        double a = Math.toRadians(p.latitude);
        double b = Math.toRadians(q.latitude);
        double dLon = Math.toRadians(q.longitude - p.longitude);
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }
}
