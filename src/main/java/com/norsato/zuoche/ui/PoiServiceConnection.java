/*
 * Connects PoiSelectMapActivity to the location service: on connection it flags location ready,
 * takes the service from the binder and requests a location with the activity's callback.
 */
package com.norsato.zuoche.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.LocationBinder;

class PoiServiceConnection implements ServiceConnection{
	PoiServiceConnection(PoiSelectMapActivity activity){
		this.activity = activity;
	}
	final PoiSelectMapActivity activity;
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.locationReady=true;
		// The binder must be a LocationBinder or the cast throws; locationReady is already true
		// even if getService returns null.
		activity.locationService = ((LocationBinder) service)
				.getService();
		if (activity.locationService != null) {
			activity.locationService
					.requestLocation(activity.locationCallback);
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	
	}

}
