/*
 * Longitude/latitude pair in degrees whose text form is "lng,lat" with at most six decimals.
 * INVALID sits at 255,255, outside any real coordinate, and is returned for null or empty text.
 * equals compares exact double values.
 */
package geo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 地理位置点对象。
 */
public class GeoPoint implements Serializable {
    /**
     * Locale.ROOT keeps '.' as the decimal separator whatever the device locale is, so format and
     * the String constructor read each other's output.
     */
    protected static final DecimalFormat formatter = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public static final GeoPoint INVALID = new GeoPoint(255.0, 255.0);

    public double lng;
    public double lat;

    public GeoPoint(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public static String format(GeoPoint p) {
        // DecimalFormat is not thread-safe, so every use of the shared formatter is synchronized
        // on it.
        synchronized (formatter) {
            return formatter.format(p.lng) + "," + formatter.format(p.lat);
        }
    }

    public static GeoPoint valueOf(String v) {
        if (v == null || v.length() == 0) return INVALID;
        return new GeoPoint(v);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        else if (obj == null || getClass() != obj.getClass()) return false;
        return lat == ((GeoPoint) obj).lat && lng == ((GeoPoint) obj).lng;
    }

    @Override
    public int hashCode() {
        // adding 0.0 maps -0.0 to 0.0, matching equals
        return 31 * Double.hashCode(lng + 0.0) + Double.hashCode(lat + 0.0);
    }

    @Override
    public String toString() {
        return format(this);
    }

    public GeoPoint(GeoPoint geo) {
        lng = geo.lng;
        lat = geo.lat;
    }

    public GeoPoint(String str) {
        // Splits at the first comma, e.g. "120.5,30.25" gives lng 120.5 and lat 30.25; text
        // without a comma throws.
        int pos = str.indexOf(',');
        lng = Double.parseDouble(str.substring(0, pos));
        lat = Double.parseDouble(str.substring(pos + 1));
    }

}
