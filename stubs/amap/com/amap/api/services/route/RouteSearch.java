// Stand-in for the AMap search SDK (not served): walking routes laid along the street grid (north-south, then east-west), named after the nearest road in the stand-in's place list.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a walking route locally from two straight legs, north-south along the start's longitude
 * and then east-west, each named after the nearest listed road; unlike the AMap SDK, which asks
 * its server, it always reports success and ignores the query's mode.
 */
public class RouteSearch {

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    /** Walking speed used for durations, in metres per second. */
    private static final double SPEED = 1.2;

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        LatLonPoint corner = new LatLonPoint(to.getLatitude(), from.getLongitude());
        List<WalkStep> steps = new ArrayList<WalkStep>();
        float total = 0;
        for (LatLonPoint[] leg : new LatLonPoint[][] {{from, corner}, {corner, to}}) {
            float d = (float) Places.distance(leg[0], leg[1]);
            if (d < 1) {
                continue;
            }
            String road = nearestRoad(new LatLonPoint((leg[0].getLatitude() + leg[1].getLatitude()) / 2,
                    (leg[0].getLongitude() + leg[1].getLongitude()) / 2));
            String text = (road.length() > 0 ? "沿" + road : "") + "步行" + Math.round(d) + "米";
            steps.add(new WalkStep(text, road, d, Arrays.asList(leg[0], leg[1])));
            total += d;
        }
        List<WalkPath> paths = new ArrayList<WalkPath>();
        paths.add(new WalkPath(steps, total, Math.round(total / SPEED)));
        final WalkRouteResult result = new WalkRouteResult(paths, from, to);
        final OnRouteSearchListener l = listener;
        Places.post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** The name of the closest road within 1 km, or "". */
    private static String nearestRoad(LatLonPoint p) {
        String name = "";
        double best = 1000;
        for (PoiItem road : Places.roads()) {
            double d = Places.distance(p, road.getLatLonPoint());
            if (d <= best) {
                best = d;
                name = road.getTitle();
            }
        }
        return name;
    }
}
