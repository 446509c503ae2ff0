/*
 * Connects SearchActivity to the location service. Once bound, it marks location as ready, takes
 * the service from the LocationBinder, and requests a location for the activity's listener when
 * the service is non-null. locationReady is set even when getService returns null, and
 * disconnection leaves all these fields untouched.
 */
package com.norsato.zuoche.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.LocationBinder;

class SearchServiceConnection implements ServiceConnection{

	final SearchActivity searchActivity;
	
	SearchServiceConnection(SearchActivity activity){
		searchActivity=activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		searchActivity.locationReady=true;
		searchActivity.locationService=((LocationBinder)binder).getService();
		if(searchActivity.locationService!=null){
			searchActivity.locationService.requestLocation(searchActivity.locationListener);
		} 
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {}
	
}
