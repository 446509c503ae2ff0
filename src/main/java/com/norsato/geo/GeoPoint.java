/*
 * An immutable longitude/latitude pair with a shared invalid sentinel at 255,255, factories that
 * check range or parse text, and a comma-separated text form with up to six decimals. create and
 * isOutOfBounds use the same inclusive bounds of ±180 longitude and ±90 latitude; the public
 * constructors skip that check. equals requires the same runtime class, so a GeoPoint never equals
 * an AccuratePoint at the same spot.
 */
package com.norsato.geo;

import com.norsato.location.LocationFix;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GeoPoint implements Serializable {

    /**
     * DecimalFormat is not thread-safe, so format locks on this shared instance. Locale.ROOT keeps
     * the decimal separator a dot, which the comma-based parsing depends on.
     */
    private static DecimalFormat formatter = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ROOT));

    // 无效经纬度
    public static final GeoPoint INVALID = new GeoPoint(0xFF, 0xFF);

    public static GeoPoint create(double lon, double lat) {
        if ((lon > 180)||(lon < -180)||(lat > 90)||(lat < -90)) {
            return INVALID;
        }

        return new GeoPoint(lon, lat);
    }

    /**
     * Only null or empty text returns INVALID. Other text goes to the parsing constructor, which
     * throws on text without a comma or with a bad number.
     */
    public static GeoPoint fromString(String str) {
        if ((null == str) || (str.length() == 0)) {
            return INVALID;
        }
        return new GeoPoint(str);
    }

    public static GeoPoint fromLocation(LocationFix location) {
        if (null == location) {
            return INVALID;
        }
        return new GeoPoint(location.longitude, location.latitude);
    }
    
    public final double longitude;

    public final double latitude;

    public GeoPoint(double lon, double lat) {
        longitude = lon;
        latitude = lat;
    }

    public GeoPoint(GeoPoint point) {
        longitude = point.longitude;
        latitude = point.latitude;
    }

    private GeoPoint(String str) {
        // Splits at the first comma: "116.4,39.9" gives longitude 116.4 and latitude 39.9.
        int ndx = str.indexOf(',');
        longitude = Double.parseDouble(str.substring(0, ndx));
        latitude = Double.parseDouble(str.substring(ndx + 1));
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return format(this);
    }

    public static String format(GeoPoint point) {
        synchronized (formatter) {
            // For example, (116.4, 39.9) formats as "116.4,39.9", and 1.23456789 is rounded to
            // 1.234568.
            return new StringBuilder(formatter.format(point.longitude))
                    .append(',').append(formatter.format(point.latitude))
                    .toString();
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        GeoPoint other = (GeoPoint) object;

        // Uses ==, so 0.0 equals -0.0 but a NaN coordinate never equals itself.
        return latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public int hashCode() {
        // adding 0.0 maps -0.0 to 0.0, matching equals
        return 31 * Double.hashCode(longitude + 0.0) + Double.hashCode(latitude + 0.0);
    }

    public boolean isOutOfBounds() {
        // Bounds are inclusive, so 180 and -90 are in range; NaN also counts as in range, because
        // every comparison with it is false.
        return ((longitude > 180)||(longitude < -180)||(latitude > 90)||(latitude < -90));
    }
}
