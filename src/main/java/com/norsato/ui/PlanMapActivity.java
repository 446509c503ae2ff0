/*
 * Shows a walking map for one leg of a traffic plan: the start and end markers, the user's live
 * position with a compass heading, and a walking route. onCreate resolves the plan and leg index
 * and starts LoadStopsTask. The task picks the two points for that leg and checks their positions.
 * Its onSuccess stores startPoint and endPoint and calls initPage. initPage builds the map, adds
 * the markers and asks RoutePlanSearch for a walking route. That answer comes back in
 * onGetWalkingRouteResult; a straight line is drawn when no route is available. Location fixes and
 * orientation sensor events both feed refreshLocation while the map is live.
 */
package com.norsato.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norsato.R;
import com.norsato.geo.GeoPoint;
import com.norsato.location.LocationCallback;
import com.norsato.location.LocationFix;
import com.norsato.location.LocationProvider;
import app.value.QualifiedName;
import com.norsato.traffic.Poi;
import com.norsato.traffic.TrafficPlan;
import com.norsato.ui.app.LoadingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行地图
 */
public class PlanMapActivity extends BaseActivity implements SensorEventListener,
        OnGetRoutePlanResultListener, LocationCallback {
    private LocationProvider locationProvider;
    /**
     * Leg index from the intent; -1 selects the whole trip from the plan's origin to its
     * destination.
     */
    private int index;
    private TrafficPlan plan;

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Both points are assigned in LoadStopsTask.onSuccess just before initPage, which uses them
     * for markers, centring and the search.
     */
    private LatLng startPoint;
    private LatLng endPoint;
    private View walkingTipsBox;

    // 屏幕方向
    private SensorManager sensorManager;
    /**
     * -1 means no heading has been received yet; refreshLocation then shows the position without a
     * direction.
     */
    private float direction = -1;
    // 最近一次定位信息
    private LocationFix lastLocation;

    private RoutePlanSearch routeSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_map);
        initHeader("步行地图", true);

        // The location provider is shared through the application object; the listener is added in
        // initPage and removed in cleanUp.
        locationProvider = getZuocheApplication().getLocationProvider();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // 接收参数
        QualifiedName uniteId = (QualifiedName) getIntent().getSerializableExtra("unite_id");
        plan = (TrafficPlan) getDataSource().getEntityById(uniteId);
        // A missing extra defaults to -1, the whole-trip case.
        index = getIntent().getIntExtra("index", -1);

        // 初始化搜索模块，注册事件监听
        routeSearch = RoutePlanSearch.newInstance();
        // Walking results are delivered asynchronously to this activity's onGetWalkingRouteResult.
        routeSearch.setOnGetRoutePlanResultListener(this);

        new LoadStopsTask().execute();
    }

    /**
     * Runs only after LoadStopsTask succeeded, so startPoint and endPoint are non-null here;
     * mapView is null until this point, which the lifecycle methods check.
     */
    private void initPage() {
        mapView = (MapView) findViewById(R.id.map);
        baiduMap = mapView.getMap();
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 定位图层：普通模式，显示方向
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        walkingTipsBox = findViewById(R.id.walkingTipsBox);

        // 初始设置位置
        LocationFix com = locationProvider.getRecentLocation(10 * 60 * 1000);
        // Seeds the map with a recent cached fix, passing 600000 ms (ten minutes), before live
        // updates arrive.
        if (com != null) {
            onLocationChanged(com);
        }
        // The listener is only added here, so fixes arriving while the task loads are not
        // delivered to this activity.
        locationProvider.addListener(this);

        // 获取组的详细信息
        List legs = plan.getStations();
        // Stations are counted as boarding and alighting pairs between the legs; e.g. 4 stations
        // give (4+2)/2 = 3 legs, indexes 0 to 2.
        int groupSize = (legs.size() + 2) / 2;
        final BitmapDescriptor startBd;
        final BitmapDescriptor endBd;
        // Icons follow the same branch order as LoadStopsTask: the first leg starts at the origin,
        // the last leg ends at the destination, and middle legs go from an alighting point to a
        // boarding point.
        if (-1 == index) {
            startBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_start);
            endBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_dest);
        } else if (index == 0) {
            startBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_start);
            endBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_up);
        } else if ((groupSize - 1) == index) {
            startBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_down);
            endBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_dest);
        } else {
            startBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_down);
            endBd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_mark_up);
        }
        MarkerOptions startOp = new MarkerOptions().position(startPoint).icon(startBd)
                .zIndex(9).draggable(true);
        MarkerOptions endOp = new MarkerOptions().position(endPoint).icon(endBd).zIndex(9)
                .draggable(true);
        baiduMap.addOverlay(startOp);
        baiduMap.addOverlay(endOp);

        // 调整缩放比例
        LatLng ls = new LatLng((startPoint.latitude + endPoint.latitude) / 2,
                (startPoint.longitude + endPoint.longitude) / 2);
        // The map centres on the midpoint of the two points at zoom 17; a successful walking
        // result later refits the view with zoomToSpan.
        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(ls).zoom(17).build());
        baiduMap.setMapStatus(mapStatus);

        // 搜索步行路线
        walkingTipsBox.setVisibility(View.VISIBLE);
        // The tips box stays visible until the search either fails or delivers a result.
        walkingSearch();
    }

    // 接收到新的定位坐标
    @Override
    public void onLocationChanged(LocationFix com) {
        // 如果10秒内没有更精确的定位，则新的定位生效
        if (lastLocation == null || System.currentTimeMillis() - lastLocation.time >= 10000l
                || com.accuracy <= lastLocation.accuracy) {
            // A new fix replaces the stored one when there is no earlier fix, the stored fix's
            // time is at least 10000 ms behind the current clock, or its accuracy value is not
            // larger.
            lastLocation = com;
            refreshLocation(lastLocation);
        }
    }

    /**
     * Coordinates come from the fix's converted getters, so the map receives the converted values
     * rather than the raw ones.
     */
    private void refreshLocation(LocationFix loc) {
        // 设置定位数据
        MyLocationData data;
        // With a known heading the direction is included and the direction flag is enabled;
        // without one the flag is disabled.
        if (direction >= 0) {
            data = new MyLocationData.Builder()
                    .accuracy(loc.accuracy)
                    .direction(direction)
                    .latitude(loc.getConvertedLatitude())
                    .longitude(loc.getConvertedLongitude()).build();
            // 图标
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, null));
        } else {
            data = new MyLocationData.Builder().accuracy(loc.accuracy)
                    .latitude(loc.getConvertedLatitude()).longitude(loc.getConvertedLongitude())
                    .build();
            // 图标
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, false, null));
        }
        baiduMap.setMyLocationData(data);
    }

    // 方向变化
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor events can arrive before initPage has built the map; they are ignored until
        // mapView exists.
        if (mapView != null) {
            float d = event.values[0];
            // 放弃变化不大的数据
            if ((-1 == direction) || Math.abs((int) (direction - d)) > 5) {
                // After truncation to int, the change must exceed 5 degrees to be kept, e.g. a 5.9
                // degree change is dropped; the first reading is always taken.
                this.direction = event.values[0];
                if (lastLocation != null) {
                    refreshLocation(lastLocation);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Fallback drawing: a straight semi-transparent red line, 5 pixels wide, between the two
     * points.
     */
    private void showArrowLine(LatLng start, LatLng end) {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(start);
        points.add(end);
        PolylineOptions polylineOption = new PolylineOptions().width(5).color(0xAAFF0000)
                .points(points);
        baiduMap.addOverlay(polylineOption);
    }

    @Override
    protected void onDestroy() {
        // Stops location callbacks before teardown; mapView is only destroyed if initPage created
        // it.
        cleanUp();
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    private void cleanUp() {
        locationProvider.removeListener(this);
    }

    @Override
    protected void onResume() {
        // Uses the first orientation sensor found, if any; onPause unregisters it, so readings
        // only arrive while the activity is resumed.
        List sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors != null && sensors.size() > 0) {
            sensorManager.registerListener(this, (Sensor) sensors.get(0),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // When finishing, location updates stop at pause rather than waiting for onDestroy.
        if (isFinishing()) {
            cleanUp();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {
        // 公交
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
        // 驾车
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // 步行
        if (isDestroyed() || result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR
                || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // Any failed or missing result falls back to the straight line, unless the activity is
            // already gone and its views must not be touched.
            if (!isDestroyed()) {
                showArrowLine(startPoint, endPoint);
                walkingTipsBox.setVisibility(View.GONE);
            }
            return;
        }

        // Draws the first route line returned, then fits the map to it.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            WalkingRouteOverlay overlay = new WalkingOverlay(baiduMap);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
        walkingTipsBox.setVisibility(View.GONE);
    }

    // 调用规划路径服务
    private void walkingSearch() {
        final PlanNode stNode = PlanNode.withLocation(startPoint);
        final PlanNode enNode = PlanNode.withLocation(endPoint);

        // A false return means the request was not sent, so no callback will follow; the fallback
        // is drawn at once.
        if (!routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode))) {
            showArrowLine(startPoint, endPoint);
            walkingTipsBox.setVisibility(View.GONE);
        }
    }

    /**
     * Both built-in route end markers are replaced with an empty icon, so only the custom markers
     * from initPage show at the ends.
     */
    private final class WalkingOverlay extends WalkingRouteOverlay {

        public WalkingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public final BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_empty);
        }

        @Override
        public final BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_empty);
        }
    }

    private final class LoadStopsTask extends LoadingTask<Void, Void> {
        private GeoPoint startStop;
        private GeoPoint endStop;

        public LoadStopsTask() {
            super(PlanMapActivity.this, "加载中");
        }

        @Override
        protected final Boolean doInBackground(Void... voids) {
            // The start time is kept so that a failure can be held back for a second.
            long before = System.currentTimeMillis();
            boolean result = true;
            List list = plan.getStations();
            // Same leg count as in initPage, e.g. 4 stations give 3 legs.
            int groupSize = (list.size() + 2) / 2;
            final Poi startLeg;
            final Poi endLeg;
            // An empty station list also falls back to the whole-trip origin and destination,
            // whatever the index.
            if (-1 == index || list.isEmpty()) {
                // 获取组的详细信息
                startLeg = plan.getFrom();
                endLeg = plan.getTo();
            } else if (index == 0) {
                startLeg = plan.getFrom();
                endLeg = (Poi) list.get(0);
            } else if ((groupSize - 1) == index) {
                startLeg = (Poi) list.get(list.size() - 1);
                endLeg = plan.getTo();
            } else {
                // A middle leg walks from an alighting station to the next boarding one, e.g.
                // index 1 uses stations 1 and 2.
                startLeg = (Poi) list.get(2 * index - 1);
                endLeg = (Poi) list.get(2 * index);
            }

            // Fails when either point or its resolved position is missing, or when a resolved
            // position reports isOutOfBounds.
            if (startLeg == null || endLeg == null) {
                result = false;
            } else {
                startStop = startLeg.resolveNormalizedPosition();
                endStop = endLeg.resolveNormalizedPosition();
                if (startStop == null || startStop.isOutOfBounds() ||
                        endStop == null || endStop.isOutOfBounds()) {
                    result = false;
                }
            }

            // 失败时至少等待1秒
            if (!result && (System.currentTimeMillis() - before) < 1000) {
                // A failure found in under a second sleeps a further full second before onFail
                // runs.
                SystemClock.sleep(1000);
            }
            return result;
        }

        @Override
        protected final void onSuccess() {
            startPoint = new LatLng(startStop.latitude, startStop.longitude);
            endPoint = new LatLng(endStop.latitude, endStop.longitude);
            initPage();
        }

        @Override
        protected final void onCannel() {
            PlanMapActivity.this.finish();
        }

        @Override
        protected final void onFail() {
            Toast.makeText(PlanMapActivity.this, "加载失败", Toast.LENGTH_LONG).show();
            PlanMapActivity.this.finish();
        }
    }
}
