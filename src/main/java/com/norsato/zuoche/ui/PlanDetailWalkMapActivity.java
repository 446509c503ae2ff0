/*
 * Shows a walking route on an AMap map between two points passed in the launching intent, while
 * also binding a location service and listening to an orientation sensor. onCreate reads both
 * points, starts an asynchronous walk route search and binds the service. The search result comes
 * back in onWalkRouteSearched, which draws the first returned path and schedules a delayed task.
 * The map view's lifecycle calls are forwarded from the matching activity callbacks, and the
 * sensor listener is registered only between onResume and onPause.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.norsato.R;
import com.norsato.service.LocationService;
import com.norsato.ui.myview.WalkRouteOverlay;
import com.norsato.zuoche.ui.base.BaseActivity;
import geo.GeoPoint;
import location.LocationListener;

/**
 * Lint's handler-leak warning is suppressed for the class; a Handler is created in
 * onWalkRouteSearched to post a delayed task.
 */
@SuppressLint("HandlerLeak")
public class PlanDetailWalkMapActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    private MapView mapView;
    AMap aMap;
    /**
     * Holds the latest successful walk result; it is set only when the result contains at least
     * one path.
     */
    private WalkRouteResult walkRouteResult;
    /**
     * Passed unchanged as the mode of every walk route query.
     */
    private int walkMode = 0;
    private RouteSearch routeSearch;
    // 3 = walking route
    private int routeType = 3;
    /**
     * Both endpoints are set in onCreate only when both intent extras are present; otherwise they
     * stay null.
     */
    LatLonPoint startPoint;
    LatLonPoint endPoint;
    //这里添加指南针
    Marker marker;
    Circle circle;
    SensorManager sensorManager;
    float heading;
    /**
     * May be null on devices without an orientation sensor, which is why onPause and onResume
     * check it before touching the sensor manager.
     */
    private Sensor orientationSensor;

    /**
     * Each of these helpers is built with this activity as its argument during field
     * initialization, before onCreate has run.
     */
    ServiceConnection serviceConnection = new LocationServiceConnection(this);
    private SensorEventListener sensorListener = new CompassListener(this);

    LocationListener locationCallback = new PlanDetailLocationListener(this);

    /**
     * Reuses the stored endpoints; routeSearch must already exist, which onCreate arranges only
     * when both points were supplied.
     */
    public void searchRoute() {
        searchWalkRoute(startPoint, endPoint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plandetail_walk_map);
        setupHeader("步行指引", true);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // aMap is null on a fresh instance, so the map is fetched and its controls are configured
        // once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings setting = aMap.getUiSettings();
            setting.setMyLocationButtonEnabled(true);
            setting.setZoomControlsEnabled(true);
            aMap.setMapType(1);
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        //初始化
        Intent intent = getIntent();
        // Both extras are read as Serializable GeoPoint objects; a missing extra yields null.
        GeoPoint start = (GeoPoint)intent.getSerializableExtra("startPoint");
        GeoPoint dest = (GeoPoint)intent.getSerializableExtra("destPoint");
        // Without both points no RouteSearch is created and no search starts, but the location
        // service is still bound below.
        if (null != start && null != dest) {
            startPoint = new LatLonPoint(start.lat, start.lng);
            endPoint = new LatLonPoint(dest.lat, dest.lng);
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
            searchRoute();
        }
        //这里监听当前位置
        Intent locationIntent = new Intent(this, LocationService.class);
        // BIND_AUTO_CREATE makes the system create the service if it is not running; the binding
        // lasts until onDestroy unbinds it.
        bindService(locationIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        //这里解除监听
        if (locationReady && null != locationService) {
            locationService.removeListener(locationCallback);
            if (null != serviceConnection) {
                this.unbindService(serviceConnection);
            }
            locationReady = false;
        }
        // 销毁地图
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Unregistering here stops sensor callbacks while the activity is not in the foreground;
        // onResume registers the listener again.
        if (null != orientationSensor) sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The warning is only informational; the map is resumed regardless of the network state.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
        mapView.onResume();
        // SENSOR_DELAY_GAME requests a faster update rate than the default delay.
        if (null != orientationSensor) sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Only walk searches are issued, so these other route callbacks, which the listener interface
     * requires, do nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        // 1000 = search succeeded
        if (rCode == 1000) {
            // Any other code, a null result or an empty path list leaves the map and
            // walkRouteResult unchanged.
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                walkRouteResult = result;
                // Only the first path is drawn, even when the search returns several.
                WalkPath walkPath = walkRouteResult.getPaths()
                        .get(0);
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this,
                        aMap, walkPath,
                        walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();

                // new Handler() binds to the looper of the thread running this callback; the task
                // runs 1200 ms later and is given this activity.
                new Handler().postDelayed(new RouteRefreshRunnable(this), 1200);
            }
        }
    }


    /**
     * Builds a bounds rectangle from two arbitrary points by putting the smaller latitude and
     * smaller longitude in A and the larger ones in B, so that A is the southwest corner and B the
     * northeast corner. Example: left (30, 120) and right (31, 119) take the second branch and
     * give A = (30, 119), B = (31, 120).
     */
    private void zoomToBounds(LatLonPoint leftPoint, LatLonPoint rightPoint) {
        LatLonPoint latLonPointA = null;
        LatLonPoint latLonPointB = null;
        double l = leftPoint.getLatitude();
        double p = leftPoint.getLongitude();
        double lati = rightPoint.getLatitude();
        double longi = rightPoint.getLongitude();

        // The four branches cover every ordering of the latitudes and longitudes, and equal values
        // go to the <= side.
        if (l <= lati && p <= longi) {
            latLonPointA = new LatLonPoint(leftPoint.getLatitude(), leftPoint.getLongitude());
            latLonPointB = new LatLonPoint(rightPoint.getLatitude(),
                    rightPoint.getLongitude());
        } else if (l <= lati && p > longi) {
            latLonPointA = new LatLonPoint(leftPoint.getLatitude(),
                    rightPoint.getLongitude());
            latLonPointB = new LatLonPoint(rightPoint.getLatitude(),
                    leftPoint.getLongitude());
        } else if (l > lati && p <= longi) {
            latLonPointA = new LatLonPoint(rightPoint.getLatitude(),
                    leftPoint.getLongitude());
            latLonPointB = new LatLonPoint(leftPoint.getLatitude(),
                    rightPoint.getLongitude());
        } else if (l > lati && p > longi) {
            latLonPointA = new LatLonPoint(rightPoint.getLatitude(),
                    rightPoint.getLongitude());
            latLonPointB = new LatLonPoint(leftPoint.getLatitude(),
                    leftPoint.getLongitude());
        }

        // This check matters only when no branch matched, which happens for NaN coordinates.
        if (latLonPointA != null && latLonPointB != null) {
            // The camera animates to fit the rectangle, with 100 pixels of padding on each of the
            // four sides.
            CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(new LatLngBounds(new LatLng(latLonPointA.getLatitude(), latLonPointA.getLongitude()), new LatLng(latLonPointB.getLatitude(), latLonPointB.getLongitude())), 100, 100, 100, 100);
            aMap.animateCamera(update);
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchWalkRoute(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Other route types fall through without a search; routeType is 3 by default and is not
        // changed in this class.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 3) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }
}
