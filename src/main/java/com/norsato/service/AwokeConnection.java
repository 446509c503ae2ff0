/*
 * Takes the bind result for LocationService on behalf of AwokeService. On connect it marks the
 * service bound, stores the LocationService carried by the LocationBinder, and restarts location
 * with the service's awokeListener. A disconnect changes nothing.
 */
package com.norsato.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AwokeConnection implements ServiceConnection {

    final AwokeService awokeService;

    AwokeConnection(AwokeService service) {
        awokeService = service;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        awokeService.bound = true;
        awokeService.locationService = ((LocationBinder) binder).service;
        if (awokeService.locationService != null) {
            awokeService.locationService.restartLocation(awokeService.awokeListener);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
