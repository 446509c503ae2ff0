// Stand-in for the Baidu location SDK (not served): delivers the fix it is given (setFix) to its started clients.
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

    private void deliver(final BDLocation location) {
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
}
