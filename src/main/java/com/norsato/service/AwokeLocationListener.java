/*
 * Location listener for the awoke service. On each fix it reloads the uncreated awokes from the
 * repository into the service's shared list. It then measures the distance to each live awoke and
 * posts a what=1 message carrying that awoke to the service handler when it is within 500 metres.
 * It reports itself as always running and never stopped, keyed by the service's simple class name.
 */
package com.norsato.service;

import android.location.Location;
import android.os.Message;

import com.norsato.util.StringUtils;

import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.data.TrafficRepository;

import geo.GeoPoint;
import geo.Place;

import location.LocationListener;
import location.LocationResult;

import java.util.List;

class AwokeLocationListener implements LocationListener{

	final AwokeService service;
	
	AwokeLocationListener(AwokeService s){
		this.service = s;
	}
	
	@Override
	public String getKey() {
		return AwokeService.class.getSimpleName();
	}

	@Override
	public boolean isRunning() {
		return true;
	}

	@Override
	public boolean isStopped() {
		return false;
	}

	@Override
	public void onLocation(LocationResult result) {
		Place current = new Place(result.longitude, result.latitude, result.accuracy);
		current.address = result.address;
		current.city = result.city;
		current.name = result.name;
		// The shared list is replaced on every fix, so entries the receiver added between fixes
		// are overwritten here.
		service.awokes = ((TrafficRepository)service.awokeManager).listUncreatedAwokes();
		if(StringUtils.isEmpty(service.awokes))
			return;
		
		for(Awoke awoke:(List<Awoke>)service.awokes){
			// Deleted, closed or already ringing awokes are skipped, so a ringing awoke is not
			// posted again.
			if(null == awoke || awoke.isDelete() 
					|| awoke.isClosed() || awoke.isRinging()){
				continue;
			}
			GeoPoint position = awoke.getPosition();
			float[] results = new float[1];
			// distanceBetween takes latitude before longitude and writes the distance in metres
			// into results[0].
			Location.distanceBetween(current.lat, current.lng, position.lat, position.lng, results);
			// notify when within 500 metres of the awoke position
			if(500 >= results[0]){
				// One message per matching awoke, so two nearby awokes on one fix post two
				// messages.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = awoke;
				service.handler.sendMessage(msg);
			}
		}
	}

}
