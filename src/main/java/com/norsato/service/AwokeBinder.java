/*
 * Binder that gives clients bound to the awoke service a direct reference to the running service
 * instance.
 */
package com.norsato.service;

import android.os.Binder;

/**
 * Hands bound clients the service.
 */
public class AwokeBinder extends Binder {
	private final AwokeService awokeService;

	public AwokeBinder(AwokeService awokeService) {
		this.awokeService = awokeService;
	}

	public AwokeService getService() {
		return awokeService;
	}

}
