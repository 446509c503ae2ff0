package com.norsato.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.LocationBinder;

import location.LocationListener;

/**
 * The location tracker a screen holds: binds the app's shared com.norsato.service.LocationService
 * and registers the screen's listener there while started. Requests made before the binding
 * arrives are sent once it does.
 */
public class LocationService implements ServiceConnection {

	private com.norsato.service.LocationService service;
	private LocationListener listener;
	private boolean started;
	private final Context app;
	private boolean bound;

	public LocationService(Context context) {
		app = context.getApplicationContext();
		bind();
	}

	private void bind() {
		app.bindService(new Intent(app, com.norsato.service.LocationService.class), this,
				Context.BIND_AUTO_CREATE);
		bound = true;
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	/** Starts (again) with a fresh client of the shared service. */
	public void restart() {
		started = true;
		if (!bound) {
			bind();
		} else if (service != null) {
			service.restartLocation(listener);
		}
	}

	/** Takes this screen's listener off the shared service; other screens keep theirs. */
	public void stop() {
		started = false;
		if (service != null) {
			service.removeListener(listener);
		}
		if (bound) {
			app.unbindService(this);
			bound = false;
			service = null;
		}
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((LocationBinder) binder).getService();
		if (started) {
			service.requestLocation(listener);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
