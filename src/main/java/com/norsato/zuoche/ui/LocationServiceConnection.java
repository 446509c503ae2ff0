/*
 * Connects the walk map screen to a location service. On connection it marks location as ready,
 * takes the service from the binder and requests locations with the activity's callback, logging
 * whether a service was found.
 */
package com.norsato.zuoche.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.LocationBinder;

class LocationServiceConnection implements ServiceConnection {
    final PlanDetailWalkMapActivity planDetailWalkMapActivity;


    LocationServiceConnection(PlanDetailWalkMapActivity planDetailWalkMapActivity) {
        this.planDetailWalkMapActivity = planDetailWalkMapActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // locationReady is set even when the binder yields no service.
        planDetailWalkMapActivity.locationReady = true;
        planDetailWalkMapActivity.locationService = ((LocationBinder) service).getService();
        if (planDetailWalkMapActivity.locationService != null) {
            planDetailWalkMapActivity.locationService.requestLocation(planDetailWalkMapActivity.locationCallback);
            planDetailWalkMapActivity.app.LOG.info("设置定位服务成功");
        } else {
            planDetailWalkMapActivity.app.LOG.info("没有定位服务");
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
