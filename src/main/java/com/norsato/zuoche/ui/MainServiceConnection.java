/*
 * Handles the bind to the location service for MainActivity. On connect it marks location as
 * ready, pulls the service out of the binder and asks it for a location using the activity's
 * locationListener.
 */
package com.norsato.zuoche.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.LocationBinder;

class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity main) {
        this.activity = main;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder b) {
        // The flag is set before the binder is cast and checked, so it reads true even when
        // getService returns null.
        activity.locationReady = true;
        activity.locationService = ((LocationBinder) b).getService();
        if (activity.locationService != null) {
            // Results go to activity.locationListener, which has to be assigned before the service
            // connects.
            activity.locationService.requestLocation(activity.locationListener);
        }
    }

    /**
     * Nothing is reset here, so locationReady and locationService keep their values after a
     * disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
