/*
 * Converts points between plain coordinates and a BD-09 style form through the GCJ-02 shift.
 * toGcj02 applies the shift and then the BD-09 offset and rotation. toWgs84 runs the BD-09 step
 * backwards and then subtracts an estimated shift. Points outside a rough China box skip the
 * shift.
 */
package com.norsato.util;

import com.norsato.geo.GeoPoint;

public final class CoordinateConverter {

	public static GeoPoint toWgs84(GeoPoint point) {
		// BD-09 -> GCJ-02, then undo the China shift approximately
		final double x = point.longitude - 0.0065;
		final double y = point.latitude - 0.006;

		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);

		GeoPoint gcj0 = GeoPoint.create(z * Math.cos(theta), z * Math.sin(theta));
		// The shift is measured at the shifted point instead of the unknown original, so this
		// one-step inverse is approximate.
		GeoPoint r1 = applyChinaShift(gcj0);

		double dlon = r1.longitude - gcj0.longitude;
		double dlat = r1.latitude - gcj0.latitude;

		return GeoPoint.create(gcj0.longitude - dlon, gcj0.latitude - dlat);
	}

	private static GeoPoint applyChinaShift(GeoPoint point) {
		final double lat = point.latitude;
		final double lon = point.longitude;

		// Determine if transformation is required:
		// If the location is outside China, return the original coordinates.
		// If it is within China, perform the shift.

		boolean insideChina = !(lon < 72.004 || lon > 137.8347) && !(lat < 0.8293 || lat > 55.8271);
		// A plain bounding box: for example, longitude 150 or latitude 60 returns the input object
		// itself.
		if (!insideChina) {
			return point;
		}

		// Both offsets are built from the distance to the reference point 105, 35.
		double x = lon - 105.0;
		double y = lat - 35.0;

		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		dLat = (Math.sin(x * 2.0 * Math.PI) * 20.0 + 20.0 * Math.sin(6.0 * x * Math.PI)) * 2.0 / 3.0 + dLat
				+ (20.0 * Math.sin(Math.PI * y) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLat = dLat + (Math.sin(y * Math.PI / 30.0) * 320.0 + 160.0 * Math.sin(y / 12.0 * Math.PI)) * 2.0 / 3.0;

		double dLon = y * (0.1 * x) + (300.0 + x + 2.0 * y + 0.1 * x * x) + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(Math.PI * x) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		dLon = (Math.sin(x / 30.0 * Math.PI) * 300.0 + 150.0 * Math.sin(x / 12.0 * Math.PI)) * 2.0 / 3.0 + dLon;

		// Scales the two offsets by latitude-dependent factors before adding them to the input.
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1.0 - magic * (0.006693421622965943 * magic);
		double sqrtMagic = Math.sqrt(magic);

		dLon = dLon * 180.0 / (Math.cos(radLat) * (6378245.0 / sqrtMagic) * Math.PI);
		dLat = dLat * 180.0 / (6335552.717000426 / (magic * sqrtMagic) * Math.PI);

		double mgdLat = dLat + lat;
		double mgdLon = dLon + lon;

		return GeoPoint.create(mgdLon, mgdLat);
	}

	public static GeoPoint toGcj02(GeoPoint point) {
		// The result has both the China shift and the BD-09 step that follows, not only the shift.
		GeoPoint gcj = applyChinaShift(point);
		double gcjLat = gcj.latitude;
		double gcjLon = gcj.longitude;

		// Convert GCJ to BD-09
		double magic = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * 52.35987755982988);
		double theta = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * 52.35987755982988);

		double bdLon = magic * Math.cos(theta) + 0.0065;
		double bdLat = magic * Math.sin(theta) + 0.006;

		return GeoPoint.create(bdLon, bdLat);
	}

}
