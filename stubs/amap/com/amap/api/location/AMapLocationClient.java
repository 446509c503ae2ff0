// Stand-in for the AMap location SDK (not served): delivers the fix it is given (setFix) to its started clients.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        List<AMapLocationClient> clients;
        synchronized (STARTED) {
            fix = location;
            clients = new ArrayList<AMapLocationClient>(STARTED);
        }
        for (AMapLocationClient client : clients) {
            client.deliver(location);
        }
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
