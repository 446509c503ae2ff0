/*
 * Merges two location sources, the Baidu LocationClient and the Android network provider, into
 * LocationFix objects that are delivered to registered LocationCallback listeners. Both sources
 * start when the first listener is added and stop when the last one is removed. Each fix from
 * either source goes to every listener and then becomes the cached last location.
 * getRecentLocation serves that cache, or the system's last known fixes, without waiting for a new
 * fix.
 */
package com.norsato.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norsato.geo.GeoPoint;
import com.norsato.util.CoordinateConverter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 定位提供商。
 */
public final class LocationProvider implements android.location.LocationListener, BDLocationListener {

	private LocationManager locationManager;

	private LocationClient client;

	private ArrayList listeners;

	private boolean listening;

	private LocationFix lastLocation;

	public LocationProvider(Context ctx) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps 
		// Baidu reports BD-09 coordinates, which onReceiveLocation converts back to WGS-84.
		option.setCoorType("bd09ll"); 
		option.setScanSpan(10000);
		option.setPriority(LocationClientOption.GpsFirst);
		option.setServiceName("com.baidu.location.service_v2.9");

		client = new LocationClient(ctx);
		client.setLocOption(option);
		client.registerLocationListener(this);

		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);

		listeners = new ArrayList();
	}

	@Override
	public final void onLocationChanged(android.location.Location location) {
		if (null != location) {
			LocationFix fix = new LocationFix(location
					.getLongitude(), location.getLatitude(), location
					.getAccuracy(), location.getSpeed(), location
					.getBearing());
			notifyLocation(fix);
		}
	}

	@Override
	public final void onReceiveLocation(BDLocation bdl) {
		if (null != bdl) {
            GeoPoint bd = GeoPoint.create(bdl.getLongitude(), bdl.getLatitude());
            // The fix keeps WGS-84 as its main coordinates and the original Baidu pair as its
            // converted pair, so LocationFix does not convert this fix on its own.
            GeoPoint wgs = CoordinateConverter.toWgs84(bd); 
			LocationFix fix = new LocationFix(wgs.longitude, wgs.latitude,                 
                    bd.longitude, bd.latitude,
					bdl.getRadius(), bdl.getSpeed(), bdl.getDerect());
			notifyLocation(fix);
		}
	}

	@Override
	public final void onReceivePoi(BDLocation location) {
	}

	private void notifyLocation(LocationFix fix) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((LocationCallback) i.next()).onLocationChanged(fix);
		}
		// Stored after the listeners run, so a listener that calls getRecentLocation during its
		// callback still sees the previous fix.
		this.lastLocation = fix;
	}

	public final boolean isGpsEnabled() {
		android.location.LocationProvider provider = locationManager
				.getProvider(LocationManager.GPS_PROVIDER);

		// A device without a GPS provider reports false instead of querying whether GPS is
		// enabled.
		return null == provider ? false : locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public final LocationFix getRecentLocation(long interval) {
		// Example: with an interval of 60000, a cached fix 45 s old is returned as it is. At 61 s,
		// the system's last known GPS fix and then its network fix are tried, and each is accepted
		// only if it is younger than the interval.
		if (null != lastLocation && System.currentTimeMillis() - lastLocation.time <= interval) {
			return lastLocation;
		}
		android.location.Location result = null;
		long now = System.currentTimeMillis();
		// 先找GPS定位。
		LocationManager mgr = locationManager;
		android.location.LocationProvider provider = mgr
				.getProvider(LocationManager.GPS_PROVIDER);
		if (null != provider) {
			android.location.Location recent = mgr
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null != recent && recent.getTime() + interval > now) {
				result = recent;
			}
		}
		// 再找网络定位。
		if (null == result) {
			provider = mgr.getProvider(LocationManager.NETWORK_PROVIDER);
			if (null != provider) {
				android.location.Location recent = mgr
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (null != recent && recent.getTime() + interval > now) {
					result = recent;
				}
			}
		}
		if (null != result) {
			// The fix is rebuilt with the current time, so its age restarts from now.
			return new LocationFix(result.getLongitude(),
					result.getLatitude(), result.getAccuracy(),
					result.getSpeed(), result.getBearing());
		} else {
			return null;
		}
	}

	public synchronized final void addListener(LocationCallback listener) {
		this.listeners.add(listener);
		// Only the first listener starts the sources, with network updates at a 10 s and 10 m
		// minimum on the main looper; each later listener only triggers refresh to get a fresh
		// fix.
		if (this.listeners.size() == 1) {
			// 启动百度定位。
			client.start();
			LocationManager mgr = locationManager;
			android.location.LocationProvider provider = mgr
					.getProvider(LocationManager.NETWORK_PROVIDER);
			if (null != provider) {
				mgr.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 10000, 10,
						this, Looper.getMainLooper());
			}
			listening = true;
		} else if (listeners.size() > 1) {
			// 通知当前定位。
			refresh();
		}
	}

	public synchronized final void removeListener(LocationCallback listener) {
		// Removing a listener that is not in the list changes nothing; removing the last one stops
		// both sources.
		if (listeners.remove(listener) && listeners.size() == 0) {
			// 停止百度定位。
			client.stop();
			locationManager.removeUpdates(this);
			listening = false;
		}
	}

	public final void refresh() {
		// Asks a running Baidu client for a fix now, or starts the client if it is stopped.
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}

	@Override
	public final void onStatusChanged(String feature, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
