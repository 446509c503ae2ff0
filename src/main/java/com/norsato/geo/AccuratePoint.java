/*
 * Extends GeoPoint with an integer accuracy plus speed and heading. Accuracy also carries state:
 * zero or below marks the point invalid, and 9999 or above marks it approximate. The conversions
 * go through CoordinateConverter and keep speed and heading. convertBackward adds 9999 to flag its
 * result as approximate, and the private getAccuracy strips that offset again.
 */
package com.norsato.geo;

import app.cache.core.CodecUtil;
import com.norsato.util.CoordinateConverter;

public final class AccuratePoint extends GeoPoint {

	public AccuratePoint(double lon, double lat, int accuracy) {
		this(lon, lat, accuracy, 0, 0);
	}

	/**
	 * Invalid sentinel with accuracy 0, so isOutOfBounds rejects it through the accuracy check as
	 * well as through 255 being outside both coordinate ranges.
	 */
	private static final AccuratePoint INVALID2 = new AccuratePoint(0xFF, 0xFF, 0);

	public static AccuratePoint create(double lon, double lat, int accuracy) {
		// Checks only the coordinates, so create(10, 20, 0) still returns a point whose
		// isOutOfBounds is true.
		if ((lon > 180) || (lon < -180) || (lat > 90) || (lat < -90)) {
			return INVALID2;
		}
		return new AccuratePoint(lon, lat, accuracy);
	}

	private AccuratePoint(double lon, double lat, int accuracy, float speed, float heading) {
		super(lon, lat);
		this.accuracy = accuracy;
		this.speed = speed;
		this.heading = heading;
	}

	public static AccuratePoint convertForward(AccuratePoint point) {
        if (point.isOutOfBounds()) {
        	return INVALID2;
        }
        GeoPoint gp = CoordinateConverter.toWgs84(point);
        // The accuracy passes through getAccuracy, so an approximate point comes back precise:
        // 10050 becomes 51.
        return new AccuratePoint(gp.longitude, gp.latitude, point.getAccuracy(), point.speed, point.heading);
	}

	public static AccuratePoint convertBackward(AccuratePoint point) {
        if (point.isOutOfBounds()) {
        	return INVALID2;
        }
        GeoPoint gp = CoordinateConverter.toGcj02(point);
        // For example, accuracy 30 becomes 10029; an input of 10029 is first stripped back to 30,
        // so it also gives 10029 and the offset never stacks.
        return new AccuratePoint(gp.longitude, gp.latitude, point.getAccuracy() + 9999, point.speed, point.heading);
	}

	public static AccuratePoint fromString2(String str) {
        // 格式：经度,纬度[,精度]
        if (CodecUtil.isNullOrEmpty(str)) {
        	return INVALID2;
        }
        // For example, "116.4,39.9" gives accuracy 1, and "116.4,39.9,25.7" gives 25 because of
        // the int cast. Fields after the third are ignored, a bad number throws
        // NumberFormatException, and no range check is made as in create.
        String[] split = str.split(String.valueOf(','));
        if (split.length < 2) {
        	return INVALID2;
        }
        double lon=Double.parseDouble(split[0]);
        double lat=Double.parseDouble(split[1]);
        double z = 1;
        if (split.length > 2) {
            z=Double.parseDouble(split[2]);
        }
        return new AccuratePoint(lon, lat, (int)z);
	}

	private final int accuracy;
	private final float speed;
	private final float heading;

	// 近似点的精度加了9999，取回原值
	private int getAccuracy() {
		// For example, 10050 gives 51. Exactly 9999 gives 0, which is clamped to 1 so that the
		// stripped value stays valid.
		if (accuracy < 9999) return accuracy;
		int t = accuracy - 9999;
		return t <= 0 ? 1 : t;
	}
	@Override
	public String toString() {
		// Prints the raw accuracy, offset included, so fromString2 on this text keeps an
		// approximate point approximate.
		return super.toString() + ',' + accuracy;
	}

	public boolean isApproximate() {
		return !isOutOfBounds() && accuracy >= 9999;
	}

	public boolean isPrecise() {
		return !isOutOfBounds() && accuracy >= 0 && accuracy < 9999;
	}

	@Override
	public boolean isOutOfBounds() {
		// Zero or negative accuracy marks the point invalid before the coordinate ranges are
		// checked.
		if (accuracy <= 0) return true;
		return super.isOutOfBounds();
	}
}
