// Stand-in for the Baidu location SDK (not served): delivers the device's fix it is given (setFix, WGS-84) to its started
// clients in the coordinate type each asks for (gcj02 by default, bd09ll; others as given), as the SDK does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final List<LocationClient> STARTED = new ArrayList<LocationClient>();
    private static BDLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The device's newest fix: kept for later requests and handed to every started client now. */
    public static void setFix(BDLocation location) {
        List<LocationClient> clients;
        synchronized (STARTED) {
            fix = location;
            clients = new ArrayList<LocationClient>(STARTED);
        }
        for (LocationClient client : clients) {
            client.deliver(location);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        synchronized (STARTED) {
            started = true;
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
        }
        requestLocation();
    }

    public void stop() {
        synchronized (STARTED) {
            started = false;
            STARTED.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a fix is on its way, 1 when the client is not started, 2 when the device has no fix. */
    public int requestLocation() {
        BDLocation last;
        synchronized (STARTED) {
            if (!started) {
                return 1;
            }
            last = fix;
        }
        if (last == null) {
            return 2;
        }
        deliver(last);
        return 0;
    }

    private void deliver(BDLocation device) {
        final BDLocation location = inCoorType(device, option.getCoorType());
        handler.post(new Runnable() {
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    /** The WGS-84 fix shifted to GCJ-02 (the published offset formula), and for "bd09ll" on to BD-09. */
    static BDLocation inCoorType(BDLocation wgs, String type) {
        double lon = wgs.getLongitude(), lat = wgs.getLatitude();
        boolean inChina = lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
        if (!inChina || !("gcj02".equals(type) || "bd09ll".equals(type))) {
            return wgs;
        }
        // the GCJ-02 shift is the one of the AMap stand-in beside this one
        com.amap.api.location.DPoint gcj = new com.amap.api.location.CoordinateConverter(null)
                .from(com.amap.api.location.CoordinateConverter.CoordType.GPS)
                .coord(new com.amap.api.location.DPoint(lat, lon)).convert();
        lat = gcj.getLatitude();
        lon = gcj.getLongitude();
        if ("bd09ll".equals(type)) {
            double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
            double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * Math.PI * 3000.0 / 180.0);
            lon = z * Math.cos(theta) + 0.0065;
            lat = z * Math.sin(theta) + 0.006;
        }
        BDLocation out = new BDLocation();
        out.setLongitude(lon);
        out.setLatitude(lat);
        out.setRadius(wgs.getRadius());
        out.setSpeed(wgs.getSpeed());
        out.setDirection(wgs.getDerect());
        return out;
    }
}
