/*
 * Wraps an AMap location client and passes each fix to registered listeners, keyed by getKey so
 * that each key appears at most once. requestLocation starts or reconfigures the client and may
 * answer straight from lastLocation. onLocationChanged then notifies and prunes listeners,
 * switches the client among high accuracy, device sensor and battery saving modes, and stretches
 * or resets the polling interval as the position holds still or moves. All these methods share the
 * client and option built by initClient. AwokeService reaches this service through LocationBinder.
 */
package com.norsato.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import location.LocationListener;
import location.LocationResult;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.norsato.zuoche.ZuocheApplication;

import common.logging.Logger;
import common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocationService extends Service implements AMapLocationListener {

    static final Logger LOG = LoggerFactory.getLogger(LocationService.class);

    /**
     * Base polling interval in ms; the adaptive interval is this value times intervalLevel, so it
     * ranges from 3000 to 30000.
     */
    private static final long DEFAULT_INTERVAL = 3000L;

    protected List listeners;
    /**
     * Holds the current run of raw fixes that stay within 30 m of the run's first fix; it is
     * cleared on a jump or when the run reaches 10.
     */
    protected LinkedList recentLocations;
    protected LocationHandler handler;
    protected boolean sensorMode = false;

    /**
     * Replaces client and option without stopping or destroying the old client, so callers that
     * already have one stop it first, as restartLocation does. The new client is not started here.
     */
    private void initClient(boolean highAccuracy) {
        client = new AMapLocationClient(getApplicationContext());
        option = new AMapLocationClientOption();
        if (highAccuracy) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        }
        option.setInterval(DEFAULT_INTERVAL);
        client.setLocationListener(this);
        client.setLocationOption(option);
    }

    /**
     * The new listener's key must be non-null because equals is called on it. A listener whose key
     * matches an existing one is ignored, so the first registration wins.
     */
    private synchronized void addListener(LocationListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (listeners.size() > 0) {
            for (Object o : listeners) {
                LocationListener l = (LocationListener) o;
                boolean ok = listener.getKey().equals(l.getKey());
                if (ok) {
                    return;
                }
            }
        }
        listeners.add(listener);
    }

    protected AMapLocationClient client;
    protected AMapLocationClientOption option;

    public boolean isStopped() {
        return destroyed;
    }

    public boolean isSensorMode() {
        return sensorMode;
    }

    public AMapLocationClient getClient() {
        return client;
    }

    public AMapLocationClientOption getOption() {
        return option;
    }

    /**
     * Builds a new list that leaves out every entry with the same key and any null entry, then
     * swaps it in; a loop already iterating the old list is not affected.
     */
    public synchronized void removeListener(LocationListener listener) {
        if (null == listener || listeners == null || listeners.size() == 0) {
            return;
        }
        List ret = new ArrayList(listeners.size());
        for (Object o : listeners) {
            LocationListener existing = (LocationListener) o;
            if (existing == null) {
                continue;
            }
            if (!listener.getKey().equals(existing.getKey())) {
                ret.add(existing);
            }
        }
        listeners = ret;
    }

    /**
     * Tears down the current client, rebuilds it in high accuracy mode and then goes through
     * requestLocation with a non-null client, so the cached-fix and mode checks still apply. Any
     * exception is logged, not thrown.
     */
    public void restartLocation(LocationListener listener) {
        try {
            if (client != null) {
                client.stopLocation();
                client.onDestroy();
            }
            initClient(true);
            requestLocation(listener);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    public void requestLocation(LocationListener listener) {
        // A null listener only makes sure the client is running; nothing is registered.
        if (listener == null) {
            ZuocheApplication.LOG.debug("开启定位1");
            startLocation();
            return;
        }

        // On first use, high accuracy is chosen only when the listener isRunning; otherwise the
        // client uses battery saving.
        if (client == null) {
            initClient(listener.isRunning());
            client.startLocation();
            addListener(listener);//used to receive data of location
            ZuocheApplication.LOG.debug("开启定位2");
            return;
        }

        // A fix at most 10000 ms old can answer at once. Example: a fix 4000 ms old goes straight
        // to a listener that is not running, and the method returns without registering it. A
        // running listener gets the fix only when its locationMode is 1 or 3; otherwise it falls
        // through to registration.
        if (lastLocation != null) {
            if ((System.currentTimeMillis() - lastLocation.time) <= 10000L) {//10s内
                if (!listener.isRunning()) {
                    listener.onLocation(lastLocation);
                    return;
                }
                if (listener.isRunning()) {
                    int $mode = lastLocation.locationMode;
                    boolean isGpsResultAvailable = $mode == 1 || $mode == 3;
                    if (isGpsResultAvailable) {
                        listener.onLocation(lastLocation);
                        return;
                    }
                }
            }
        }

        // A running listener forces high accuracy, and the client is restarted so the new option
        // takes effect. Otherwise an idle client is only started. In both cases the listener is
        // registered last.
        if (listener.isRunning() && !AMapLocationClientOption.AMapLocationMode.Hight_Accuracy.equals(option.getLocationMode())) {
            client.stopLocation();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            client.setLocationOption(option);
            client.startLocation();
            ZuocheApplication.LOG.debug("开启定位3");
        } else if (!client.isStarted()) {
            client.startLocation();
            ZuocheApplication.LOG.debug("开启定位4");
        }
        addListener(listener);//used to receive data of location
    }

    public IBinder onBind(Intent intent) {
        return new LocationBinder(this);
    }

    /**
     * The client is prepared here but not started until requestLocation or startLocation.
     * intervalLevel starts at 1, so the first stretch raises it to 2 and the interval to 6000 ms.
     */
    public void onCreate() {
        super.onCreate();
        initClient(true);
        intervalLevel = 1;
    }

    public void onDestroy() {
        // Nulling client makes a later startLocation build a fresh client.
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
        if (handler != null) {
            // Drops the delayed 0x101 queued by onLocationChanged so it cannot arrive after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        destroyed = true;
        super.onDestroy();
    }

    protected boolean destroyed;
    /**
     * Multiplier for DEFAULT_INTERVAL, from 1 to 10. It is not reset when the interval drops back
     * to the base, so the next stretch continues from this level.
     */
    protected int intervalLevel;

    /**
     * Each callback notifies listeners, adjusts the location mode, adjusts the interval, and only
     * then records lastLocation.
     */
    public void onLocationChanged(AMapLocation location) {
        // On an error code only the listeners that hear failures are called (onFailed), and the
        // mode and interval steps below still run.
        if (location.getErrorCode() != 0) {
            LocationService.LOG.debug("定位失败:" + location.getErrorCode());
            if (listeners != null) {
                for (Object o : listeners) {
                    // Only entries of the com.norsato.location listener type receive onFailed;
                    // plain location.LocationListener entries are not told of the failure.
                    if (o instanceof com.norsato.location.LocationListener) {
                        ((com.norsato.location.LocationListener) o).onFailed();
                    }
                }
            }
        } else {
            // With no one listening, the client is stopped; the mode and interval steps below then
            // run only if the client still reports itself as started.
            if (listeners == null || listeners.size() == 0) {
                stopLocation();
            } else {
                // A single LocationResult, tagged with the current mode, goes to every listener.
                LocationResult loc = LocationResult.from(location, option.getLocationMode());//取得最新的坐标位置
                for (Object o : listeners) {
                    LocationListener listener = (LocationListener) o;
                    listener.onLocation(loc);
                }
                // Listeners that report isStopped after this fix are pruned. If none remain, the
                // list becomes null and the client stops, and the next addListener starts a new
                // list.
                List newList = new ArrayList();
                for (Object o : listeners) {
                    LocationListener listener = (LocationListener) o;
                    if (listener != null && !listener.isStopped()) {
                        newList.add(listener);
                    }
                }
                if (newList.size() == 0) {
                    listeners = null;
                    stopLocation();
                } else {
                    listeners = newList;
                }
            }
        }

        if (client != null && client.isStarted()) {
            int type = location.getLocationType();
            // For a type 1 fix, the client moves to Device_Sensors once a previous successful fix
            // exists and accuracy is at most 100, and the handler gets 0x101 after 30000 ms.
            // sensorMode becomes true only on a later type 1 fix that arrives while already in
            // that mode.
            if (1 == type) {
                if (AMapLocationClientOption.AMapLocationMode.Device_Sensors.equals(option.getLocationMode())) {
                    sensorMode = true;
                } else if (lastLocation != null && location.getAccuracy() <= 100) {//gps精度在100米以内
                    client.stopLocation();
                    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                    client.setLocationOption(option);
                    client.startLocation();
                    sensorMode = false;
                    if (handler == null) {
                        handler = new LocationHandler(this);
                    }
                    handler.sendEmptyMessageDelayed(0x101, 30000);
                }
            } else {
                // For any other type, the mode drops to battery saving when no listener isRunning.
                // A null or empty list leaves the mode as it is.
                boolean focus = false;
                if (listeners != null && listeners.size() > 0) {
                    for (Object o : listeners) {
                        LocationListener listener = (LocationListener) o;
                        if (listener != null && listener.isRunning()) {
                            focus = true;
                            break;
                        }
                    }
                    if (!focus && !AMapLocationClientOption.AMapLocationMode.Battery_Saving.equals(option.getLocationMode())) {
                        client.stopLocation();
                        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                        client.setLocationOption(option);
                        client.startLocation();
                    }
                }
            }
        }

        //----
        if (client != null && client.isStarted()) {
            //如果存放当前定位的LinkedList为空
            if (recentLocations == null) {
                // Each raw AMapLocation is compared with the first fix of the current run.
                recentLocations = new LinkedList();
                recentLocations.offer(location);
            } else if (recentLocations.size() == 0) {
                recentLocations.offer(location);
            } else {
                // This local lastLocation is the oldest fix of the current run and hides the
                // LocationResult field of the same name.
                AMapLocation lastLocation = (AMapLocation) recentLocations.getFirst();
                // Example: at intervalLevel 1, the first fix plus nine more, each within 30 m of
                // it, bring the size to 10. The level then goes to 2, the interval to 6000 ms, and
                // the run restarts from the current fix. At level 10 the interval stays at 30000
                // ms.
                boolean ok = AMapUtils.calculateLineDistance(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude())) <= 30;
                if (ok) {
                    recentLocations.offer(location);
                    if (recentLocations.size() >= 10) {
                        if (intervalLevel < 10) {
                            ++intervalLevel;
                        }
                        client.stopLocation();
                        option.setInterval(DEFAULT_INTERVAL * intervalLevel);
                        client.setLocationOption(option);
                        client.startLocation();
                        recentLocations.clear();
                        recentLocations.offer(location);
                        LOG.info("----changeInterval:" + (DEFAULT_INTERVAL * intervalLevel));
                    }
                } else {
                    // A jump beyond 30 m starts a new run and, if the interval had been stretched,
                    // drops it back to 3000 ms at once.
                    recentLocations.clear();
                    recentLocations.offer(location);
                    if (DEFAULT_INTERVAL < this.option.getInterval()) {
                        client.stopLocation();
                        option.setInterval(DEFAULT_INTERVAL);
                        client.setLocationOption(option);
                        client.startLocation();
                    }
                }
            }
        }//---

        // Updated last, and only for a successful fix, so the checks above see the previous fix.
        if (location.getErrorCode() == 0) {
            this.lastLocation = LocationResult.from(location, option.getLocationMode());
        }
    }

    /**
     * Last successful fix as a LocationResult. requestLocation reads it for its 10000 ms cache,
     * and the sensor switch needs it to exist.
     */
    protected LocationResult lastLocation;

    /**
     * Builds a high accuracy client if none exists; otherwise it starts the client only when idle,
     * so repeated calls do not restart it.
     */
    public void startLocation() {
        if (this.client == null) {
            initClient(true);
            client.startLocation();
            return;
        }
        if (!this.client.isStarted()) {
            this.client.startLocation();
        }
    }

    /**
     * Stops the client but keeps it and its option, so startLocation resumes with the same mode
     * and interval.
     */
    public void stopLocation() {
        if (this.client != null) {
            client.stopLocation();
        }
    }
}
