/*
 * Keeps the walk map's current-position display in step with location fixes. On each fix it moves
 * the arrow marker to the new point and rotates it to the heading that the compass listener stores
 * on the activity. The marker is created on the first fix. It also replaces the shaded circle
 * around the point. The marker and circle are kept on the activity, so they carry over from one
 * fix to the next.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.norsato.R;

import location.LocationListener;
import location.LocationResult;

import java.util.ArrayList;

// 定位监听器，每次定位后移动并转向当前位置标记
class PlanDetailLocationListener implements LocationListener {
    final PlanDetailWalkMapActivity activity;

    PlanDetailLocationListener(PlanDetailWalkMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocation(LocationResult locationResult) {
        ArrayList list = new ArrayList();
        LatLng currentLocation = null;

        activity.app.LOG.debug("定位信息：" + locationResult.latitude + ";" + locationResult.longitude);

        currentLocation = new LatLng(locationResult.latitude, locationResult.longitude);
        // Reusing the existing marker keeps a single arrow on the map; the icon list and marker
        // options are only built when no marker exists yet.
        if (activity.marker != null) {
            activity.marker.setRotateAngle(activity.heading);
            activity.marker.setPosition(currentLocation);
        } else {
            list.add(BitmapDescriptorFactory.fromResource(R.drawable.now_arrow));

            activity.marker = activity.aMap.addMarker(new MarkerOptions().
                    position(currentLocation).
                    anchor(0.5f, 0.5f).
                    icons(list).
                    draggable(false).
                    period(50));
            // A new marker also gets the current heading at once, instead of waiting for the next
            // fix.
            activity.marker.setRotateAngle(activity.heading);
        }

        // Removing the previous circle first stops a circle from being left at every past fix.
        if (activity.circle != null)
            activity.circle.remove();
        // The radius is 100 (meters in the map's units); fill and stroke are both blue with alpha
        // 50 of 255, roughly 20% opaque.
        activity.circle = activity.aMap.addCircle(new CircleOptions().
                center(currentLocation).
                radius(100).
                fillColor(Color.argb(50, 0, 0, 255)).
                strokeColor(Color.argb(50, 0, 0, 255)).
                strokeWidth(1));

    }

    @Override
    public String getKey() {
        return PlanDetailWalkMapActivity.class.getSimpleName();
    }

    /**
     * Reports itself as running unconditionally and never as stopped.
     */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public boolean isStopped() {
        return false;
    }
}
