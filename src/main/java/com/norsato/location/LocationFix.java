/*
 * Holds one position fix as plain coordinates, an accuracy and a creation time, and supplies a
 * converted coordinate pair on request. Callers may pass the converted pair in. Otherwise both
 * values start at 255.0, which no valid latitude or longitude can take, and the first call to
 * either getter computes both through CoordinateConverter.toGcj02 and caches them.
 */
package com.norsato.location;

import com.norsato.geo.GeoPoint;
import com.norsato.util.CoordinateConverter;

import java.io.Serializable;

public final class LocationFix implements Serializable {
	
	public final double longitude;

	public final double latitude;

	public final float accuracy;

	@SuppressWarnings("unused")
	private float speed;

	@SuppressWarnings("unused")
	private float bearing;

	/**
	 * Set to System.currentTimeMillis() when the object is built, not taken from the source fix.
	 */
	public final long time;

	private double convertedLongitude = 255.0;

	private double convertedLatitude = 255.0;

	private LocationFix(double longitude, double latitude,
	                    double convertedLongtitude, double convertedLatitude,
	                    float accuracy, float speed, float bearing, long time) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.convertedLongitude = convertedLongtitude;
		this.convertedLatitude = convertedLatitude;
		this.accuracy = accuracy;
		this.speed = speed;
		this.bearing = bearing;
		this.time = time;
	}

	public LocationFix(double longitude, double latitude, float accuracy,
	                   float speed, float bearing) {
		this(longitude, latitude, 255.0, 255.0, accuracy, speed, bearing,
				System.currentTimeMillis());
	}

	public LocationFix(double longitude, double latitude,
	                   double convertedLongtitude, double convertedLatitude,
	                   float accuracy, float speed, float bearing) {
		this(longitude, latitude, convertedLongtitude, convertedLatitude,
				accuracy, speed, bearing, System.currentTimeMillis());
	}

	private void ensureConverted() {
		// Either sentinel triggers the conversion, and both fields are then overwritten together,
		// so later calls skip it.
		if (convertedLongitude == 255.0 || convertedLatitude == 255.0) {
			GeoPoint gcj02 = CoordinateConverter.toGcj02(GeoPoint
					.fromLocation(this));
			convertedLongitude = gcj02.longitude;
			convertedLatitude = gcj02.latitude;
		}
	}

	public final double getConvertedLongitude() {
		ensureConverted();
		return convertedLongitude;
	}

	public final double getConvertedLatitude() {
		ensureConverted();
		return convertedLatitude;
	}
}
