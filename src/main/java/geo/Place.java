/*
 * A GeoPoint that also holds an accuracy, name, address and city. Its full text form is
 * "lng,lat,accuracy,name,address,city", and it falls back to an INVALID place with accuracy 0 for
 * empty or short input and out-of-range coordinates. equals is inherited, so two places with the
 * same coordinates are equal even when their accuracy or names differ.
 */
package geo;

import app.cache.core.CodecUtil;

import java.io.Serializable;

/**
 * 地理位置对象。
 */
public class Place extends GeoPoint implements Serializable {
    private static final Place INVALID = new Place(255.0, 255.0, 0);

    public String name;
    public String address;
    public String city;
    private final int accuracy;

    public Place(GeoPoint geo) {
        super(geo);
        // A place built from a bare point gets the fixed accuracy 9998.
        accuracy = 9998;
    }

    public Place(double lng, double lat, int accuracy) {
        super(lng, lat);
        this.accuracy = accuracy;
    }

    public static Place fromString(String v) {
        if (CodecUtil.isNullOrEmpty(v)) {
            return INVALID;
        }
        // e.g. "120.1,30.2,15.7,Park" gives accuracy 15 (the double is truncated), name "Park",
        // and empty address and city.
        String[] args = v.split(String.valueOf(','));
        if (args.length < 2) {
            return INVALID;
        }
        double lng = Double.parseDouble(args[0]);
        double lat = Double.parseDouble(args[1]);
        // When no accuracy is given, the accuracy is 1, so the place still passes isInvalid's
        // accuracy check.
        int accuracy = (int) (args.length > 2 ? Double.parseDouble(args[2]) : 1);
        String name = args.length > 3 ? args[3] : "";
        String address = args.length > 4 ? args[4] : "";
        String city = args.length > 5 ? args[5] : "";
        Place p = new Place(lng, lat, accuracy);
        p.name = name;
        p.address = address;
        p.city = city;
        return p;
    }

    public static Place create(double lng, double lat, int accuracy) {
        // Bounds are inclusive: exactly ±180 and ±90 are accepted.
        if (lng > 180 || lng < -180 || lat > 90 || lat < -90) return INVALID;
        return new Place(lng, lat, accuracy);
    }

    public String toFullString() {
        return format(this) + ',' + accuracy + ',' + (name == null ? "" : name) + ','
                + (address == null ? "" : address) + ',' + (city == null ? "" : city);
    }

    public int getAccuracy() {
        return accuracy;
    }

    @Override
    public String toString() {
        return format(this) + ',' + accuracy;
    }

    /**
     * 精度无效或坐标越界时返回 true。
     */
    public boolean isInvalid() {
        // INVALID fails both tests: its accuracy is 0 and its 255 coordinates are out of range.
        if (accuracy <= 0) {
            return true;
        }
        return lng > 180 || lng < -180 || lat > 90 || lat < -90;
    }

}
