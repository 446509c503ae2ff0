// Stand-in for the Baidu search SDK (not served): reverse geocoding to the nearest address (within 1 km) in stubs/baidu/places.txt (or -Dbaidu.places=FILE).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static List<String[]> places;

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, as the SDK's does when its owner is destroyed. */
    public void destroy() {
        listener = null;
    }

    /** The answer arrives on the main looper, as the real SDK's does after its network call. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // BD-09 to GCJ-02, the system the place file uses.
        double x = option.location.longitude - 0.0065;
        double y = option.location.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double lon = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        String[] best = null;
        double bestDistance = 1000;
        for (String[] p : places()) {
            double d = distance(lat, lon, Double.parseDouble(p[5]), Double.parseDouble(p[6]));
            if (d <= bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (best == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.province = best[0];
            c.city = best[1];
            c.district = best[2];
            c.street = best[3];
            c.streetNumber = best[4];
            String head = c.province.equals(c.city) ? c.city : c.province + c.city;
            result.set(head + c.district + c.street + c.streetNumber, c);
        }
        final OnGetGeoCoderResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        // This stub returns true even when no place lies within 1 km, whereas the Baidu GeoCoder
        // returns true or false according to whether the search could be started.
        return true;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.toRadians(lat1);
        double b = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    /** Rows of province, city, district, street, number, latitude, longitude (GCJ-02). */
    private static synchronized List<String[]> places() {
        if (places == null) {
            List<String[]> rows = new ArrayList<String[]>();
            String file = System.getProperty("baidu.places", "stubs/baidu/places.txt");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.startsWith("#") && line.trim().length() > 0) {
                        rows.add(line.split("\t"));
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("cannot read " + file, e);
            }
            places = rows;
        }
        return places;
    }
}
