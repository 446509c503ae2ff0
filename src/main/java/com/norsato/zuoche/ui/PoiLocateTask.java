/*
 * Looks up a position for the activity's poi with lookupArea(1) in the background. On success it
 * wraps that position in a Place, sets it as the poi's point, refreshes and flushes the poi, and
 * adds a marker for it. A null position makes the result false.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.ui.base.LoadingTask;

import geo.GeoPoint;
import geo.Place;

class PoiLocateTask extends LoadingTask {
    GeoPoint position;
    final PoiWatchActivity poiWatchActivity;

    public PoiLocateTask(PoiWatchActivity poiWatchActivity, Activity activity) {
        super(poiWatchActivity, activity, "", true);
        this.poiWatchActivity = poiWatchActivity;
    }

    @Override
    protected Object doInBackground(Object objects[]) {
        position = poiWatchActivity.poi.lookupArea(1);
        return position != null;
    }

    @Override
    protected void onSuccess() {
        Place point = new Place(position);
        poiWatchActivity.poi.setPoint(point);
        poiWatchActivity.poi.refresh();
        poiWatchActivity.poi.flush();
        PoiWatchActivity.addMarker(poiWatchActivity, point);
    }
}
