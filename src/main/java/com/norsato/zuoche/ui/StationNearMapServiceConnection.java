/*
 * When the location service binds, marks location as ready, takes the service from its
 * LocationBinder and requests a location with the activity's callback. Disconnection does nothing.
 */
package com.norsato.zuoche.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.LocationBinder;

class StationNearMapServiceConnection implements ServiceConnection {

	final StationNearMapActivity activity;

	StationNearMapServiceConnection(StationNearMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// locationReady is set even when getService returns null; in that case no request is made.
		this.activity.locationReady = true;
		this.activity.locationService = ((LocationBinder) service).getService();
		if (this.activity.locationService != null) {
			this.activity.locationService.requestLocation(this.activity.locationCallback);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
}
