/*
 * Binder that hands bound clients the running location service instance.
 */
package com.norsato.service;

import android.os.Binder;

public class LocationBinder extends Binder {

	final LocationService service;
	
	public LocationBinder(LocationService service) {
		this.service = service;
	}

	public LocationService getService() {
		return service;
	}

	
	
}
