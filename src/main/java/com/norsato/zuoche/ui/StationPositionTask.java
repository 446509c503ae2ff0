/*
 * Finds a position for the activity's station in the background with lookupArea(1). On success it
 * stores that position on the station as a Place and passes the station's point to the activity's
 * awoke object.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.ui.base.LoadingTask;
import geo.GeoPoint;
import geo.Place;

/**加载经纬度**/
class StationPositionTask extends LoadingTask {
    final StationInCourseAwokeActivity activity;
    GeoPoint position;
    public StationPositionTask(StationInCourseAwokeActivity act, Activity host) {
        super(act, host, "", true);
        this.activity = act;
    }
    @Override
    protected Object doInBackground(Object[] p1) {
        String[] strs = (String[]) p1;
        // A null result returns false and leaves the station unchanged.
        position = activity.station.lookupArea(1);
        if (position != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSuccess() {
        Place p = new Place(position);
        activity.station.setPoint(p);
        activity.awoke.setPosition(activity.station.getPoint());
    }
}
