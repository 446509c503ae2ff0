/*
 * Runnable that, while its service is alive and not destroyed, restarts location updates for the
 * awoke listener if any awoke is open, and otherwise detaches that listener.
 */
package com.norsato.service;

import java.lang.ref.WeakReference;

class AwokeCheckRunnable implements Runnable{

	/**
	 * A weak reference lets the service be collected; run then gets null and does nothing.
	 */
	private final WeakReference serviceRef;
	
	public AwokeCheckRunnable(AwokeService service) {
		serviceRef = new WeakReference(service);
	}

	@Override
	public void run() {
		AwokeService service = (AwokeService)serviceRef.get();
		if(null != service && !service.isDestory()){
			if(service.hasOpenedAwoke())
				service.getLocationService().restartLocation(service.awokeListener);
			else
				service.getLocationService().removeListener(service.awokeListener);
		}
	}

}
