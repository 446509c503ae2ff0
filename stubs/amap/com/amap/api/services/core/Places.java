// Stand-in for the AMap search SDK (not served): the small place list the searches answer from (stubs/amap/places.txt, or -Damap.places=FILE).
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    private static List<PoiItem> pois;
    private static List<PoiItem> roads;

    /** Search answers arrive on the main looper, as the real SDK's do after its network call. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized List<PoiItem> pois() {
        load();
        return pois;
    }

    public static synchronized List<PoiItem> roads() {
        load();
        return roads;
    }

    /** True when the place lies in the named city ("广州", "广州市"); an empty name matches all. */
    public static boolean inCity(PoiItem p, String city) {
        if (city == null || city.length() == 0) {
            return true;
        }
        String c = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        return p.getCityName().startsWith(c);
    }

    /** Metres between two points on a sphere of radius 6371 km. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    private static void load() {
        if (pois != null) {
            return;
        }
        List<PoiItem> p = new ArrayList<PoiItem>();
        List<PoiItem> r = new ArrayList<PoiItem>();
        String file = System.getProperty("amap.places", "stubs/amap/places.txt");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("#") || line.trim().length() == 0) {
                    continue;
                }
                String[] f = line.split("\t");
                PoiItem item = new PoiItem(f[1], f[5], f[2], f[3], f[4],
                        new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7])));
                ("road".equals(f[0]) ? r : p).add(item);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
        pois = p;
        roads = r;
    }
}
