/*
 * Handler for the location service's retry cycle on message 257. In normal mode it restarts the
 * map location client in high-accuracy mode; otherwise it clears sensor mode and reschedules
 * itself 30 seconds later.
 */
package com.norsato.service;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.lang.ref.WeakReference;

class LocationHandler extends Handler{

	private final WeakReference serviceRef;
	
	public LocationHandler(LocationService service) {
		this.serviceRef = new WeakReference(service);
	}

	@Override
	public void handleMessage(Message msg) {
		if(257 == msg.what){
			LocationService service = (LocationService)serviceRef.get();
			if(!service.isSensorMode() && !service.isStopped()){
				final AMapLocationClient c = service.getClient();
				c.stopLocation();
				AMapLocationClientOption option = service.getOption();
				option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				c.setLocationOption(option);
				c.startLocation();
			}else{
				// A stopped service also lands here, so 257 keeps recurring every 30 seconds while
				// it stays stopped.
				service.sensorMode = false;
				// Dropping pending 257 messages first keeps a single retry queued.
				removeMessages(257);
				sendEmptyMessageDelayed(257, 30000);
			}
		}
	}

}
