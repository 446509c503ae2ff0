/*
 * Moves the map camera of PoiSelectMapActivity to each location fix it receives, animating to the
 * fix's latitude and longitude.
 */
package com.norsato.zuoche.ui;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import location.LocationListener;
import location.LocationResult;

class MapLocationCallback implements LocationListener{

    final PoiSelectMapActivity activity;

    MapLocationCallback(final PoiSelectMapActivity activity){
        this.activity= activity;
    }
    @Override
    public void onLocation(LocationResult lr) {
            CameraUpdate cu= CameraUpdateFactory.changeLatLng(new LatLng(lr.latitude,lr.longitude));
        activity.aMap.animateCamera(cu);
    }
    @Override
    public String getKey() {
        // The key is the activity's simple class name, the same for every instance.
        return PoiSelectMapActivity.class.getSimpleName();
    }

    @Override
    public boolean isRunning() {
        // Both state checks return true unconditionally, whatever the activity is doing.
        return true;
    }

    @Override
    public boolean isStopped() {
        return true;
    }
}
