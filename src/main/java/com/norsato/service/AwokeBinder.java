package com.norsato.service;

import android.os.Binder;

/**
 * The constructor ignores the service, so this binder gives clients no way to reach it.
 */
public class AwokeBinder extends Binder {

	public AwokeBinder(AwokeService awokeService) {
		
	}
	
}
