// Stand-in for the AMap location SDK (not served): delivers the fix it is given (setFix) to its started clients,
// named after the nearest place of stubs/amap/places.txt within 1 km, as the SDK's own lookup names a fix.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final List<AMapLocationClient> STARTED = new ArrayList<AMapLocationClient>();
    private static AMapLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** The device's newest fix: kept for later starts and handed to every started client now. */
    public static void setFix(AMapLocation location) {
        name(location);
        List<AMapLocationClient> clients;
        synchronized (STARTED) {
            fix = location;
            clients = new ArrayList<AMapLocationClient>(STARTED);
        }
        for (AMapLocationClient client : clients) {
            client.deliver(location);
        }
    }

    /** Fills the fix's AOI name, address and city from the nearest place within 1 km; farther, they stay empty. */
    private static void name(AMapLocation location) {
        LatLonPoint at = new LatLonPoint(location.getLatitude(), location.getLongitude());
        PoiItem nearest = null;
        double best = 1000;
        for (PoiItem p : Places.pois()) {
            double d = Places.distance(at, p.getLatLonPoint());
            if (d <= best) {
                nearest = p;
                best = d;
            }
        }
        location.aoiName = nearest == null ? null : nearest.getTitle();
        location.address = nearest == null ? null : nearest.getSnippet();
        location.city = nearest == null ? null : nearest.getCityName();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        AMapLocation last;
        synchronized (STARTED) {
            started = true;
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
            last = fix;
        }
        if (last != null) {
            deliver(last);
        }
    }

    public void stopLocation() {
        synchronized (STARTED) {
            started = false;
            STARTED.remove(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            public void run() {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
