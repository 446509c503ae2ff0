/*
 * Shows the stations near the user's position, first as a numbered list and, on demand, as map
 * markers with the user's location and heading. On creation a LocateTask waits in the background
 * for a good enough fix, queries the traffic repository with it, and hands the stations, footer
 * tips and fix to initView. The map is built lazily on the first switch to map view. The stations
 * list, currentLocation and selectedIndex are shared by the adapter, the map, the dialogs and the
 * walking-route search, so a station must be selected and a fix known before route planning
 * starts. Sensor and location listeners are attached only while the map exists and is resumed.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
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
import app.cache.core.CodecUtil;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.LoadingTask;

import java.util.List;

/**
 * The activity is its own listener for the orientation sensor, the toggle button, list taps,
 * route-plan results and location updates; the sensor and location callbacks do nothing until
 * mapView exists.
 */
public class AroundActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        AdapterView.OnItemClickListener, OnGetRoutePlanResultListener, LocationCallback {

    private TrafficRepository trafficQuery;
    private LayoutInflater inflater;

    ListView stationList;
    /**
     * Holds Station objects in the order the repository returned them; list positions, marker
     * numbers and selectedIndex all index into it.
     */
    List stations;

    private LocationProvider locationProvider;
    private LocationFix currentLocation;
    private SensorManager sensorManager;

    MapView mapView;
    private BaiduMap baiduMap;
    private ImageView toggleButton;
    private ViewGroup contentBox;

    private WalkingRouteOverlay walkingOverlay;
    /**
     * Position of the tapped station in stations, -1 until a station row is tapped; onCreateDialog
     * and onPrepareDialog skip their station-specific work while it is -1.
     */
    int selectedIndex = -1;
    /**
     * Last accepted compass heading in degrees, with -1 meaning no reading yet; refreshLocation
     * only sends a direction once it is zero or above.
     */
    private float bearing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Repository that LocateTask queries for stations around the located point.
        trafficQuery = (TrafficRepository) getDataSource().getService(TrafficRepository.class);

        setContentView(R.layout.around);

        initHeader("我的附近", true);

        inflater = getLayoutInflater();

        stationList = (ListView) findViewById(R.id.lvStation);
        contentBox = (ViewGroup) findViewById(R.id.boxContent);

        locationProvider = getZuocheApplication().getLocationProvider();
        // The list and toggle button are only wired up once this task succeeds, through initView.
        new LocateTask().execute(new Void[0]);
    }

    /**
     * Called from LocateTask.onSuccess with the located stations. The footer's data object is
     * morePartCode, so onItemClick receives a String for the footer row and a Station for every
     * other row. On older platform versions a ListView needs footers added before setAdapter.
     */
    private void initView(final List stations, final String morePartTips, final String morePartCode, final LocationFix lf) {
        this.stations = stations;
        this.currentLocation = lf;

        // No footer is added when no station carried a spell value, because the tips text is then
        // empty.
        if (!CodecUtil.isNullOrEmpty(morePartTips)) {
            TextView tipsView = (TextView) inflater.inflate(R.layout.around_station_list_footer, stationList, false);
            tipsView.setText(morePartTips);
            stationList.addFooterView(tipsView, morePartCode, true);
        }
        stationList.setAdapter(new StationAdapter());
        stationList.setOnItemClickListener(this);

        toggleButton = (ImageView) findViewById(R.id.btnToggleView);
        toggleButton.setOnClickListener(this);
    }

    /**
     * Runs once, on the first switch to map view, and needs the currentLocation and stations that
     * initView set.
     */
    private void initMapView() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mapView = (MapView) findViewById(R.id.map);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true); //开启定位图层
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        List zoneStations = this.stations;
        // Centres the map on the current fix at zoom level 17.
        LatLng mapCenter = new LatLng(currentLocation.getConvertedLatitude(), currentLocation.getConvertedLongitude());
        MapStatus mapStatus = new MapStatus.Builder().target(mapCenter).zoom(17).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);

        LayoutInflater myInflater = getLayoutInflater();
        // Markers are added from the last station to the first. Each marker shows the 1-based list
        // number, so station 0 shows "1" and matches its list row.
        for (int index = zoneStations.size() - 1; index >= 0; index--) {
            Station station = (Station) zoneStations.get(index);
            // sell is true when the station has no spell value, so such stations get the plain
            // station icon and the rest get the ticket icon.
            boolean sell = CodecUtil.isNullOrEmpty(station.getSpell());

            TextView view = (TextView) myInflater.inflate(R.layout.around_station_mark, null);
            view.setText(String.valueOf(index + 1));
            view.setBackgroundResource(sell ? R.drawable.ic_map_mark_station : R.drawable.ic_map_mark_ticket);
            // The inflated view has no parent, so it is measured with unspecified sizes and laid
            // out at its natural size before its drawing cache becomes the marker bitmap.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache(false);
            Bitmap bitmap = view.getDrawingCache(false);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);

            LatLng position = new LatLng(station.resolveNormalizedPosition().latitude, station.resolveNormalizedPosition().longitude);
            MarkerOptions options = new MarkerOptions().position(position).icon(icon).zIndex(9).draggable(false);
            Marker marker = (Marker) baiduMap.addOverlay(options);
            // The title carries the 0-based index as text, for example "4" for the marker labelled
            // 5, so a marker can be mapped back to its entry in stations.
            marker.setTitle(CodecUtil.toString(index));
            baiduMap.setOnMarkerClickListener(new AroundMarkerClickListener(this));
        }

        // Uses the first orientation sensor if the device has any; without one, bearing stays -1
        // and no direction is shown.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors != null && sensors.size() > 0) {
            sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Draws the initial fix right away instead of waiting for the next location callback.
        refreshLocation(currentLocation);
        locationProvider.addListener(this);

        // 初始化搜索模块，注册事件监听
        routeSearch = RoutePlanSearch.newInstance();
        // routeSearch is created here, so searchWalk may only run after the map has been built.
        routeSearch.setOnGetRoutePlanResultListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeMap does nothing until the map exists, so resuming before the first map switch
        // leaves the listeners detached.
        resumeMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMap();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnToggleView: {
                // The button tag records the current view: showListView stores 0 and showMapView
                // stores 1, so once it is set each tap flips between the two.
                if (CodecUtil.decodeInt(CodecUtil.toString(v.getTag())) == 0) {
                    // 中转到地图视图
                    showMapView();
                } else {
                    // 弹出列表
                    showListView();
                }
                break;
            }
        }
    }

    /**
     * Builds the map on first use; on later calls it resumes the map and reattaches the listeners.
     * The list is then hidden and a 400 ms translation from 0 to minus its own height is started
     * on it.
     */
    final void showMapView() {
        if (mapView == null) {
            initMapView();
        } else {
            resumeMap();
            mapView.requestFocus();
        }

        stationList.setVisibility(View.GONE);
        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        ta.setDuration(400);
        ta.setInterpolator(new AccelerateInterpolator());
        stationList.startAnimation(ta);

        toggleButton.setImageResource(R.drawable.around_header_list);
        toggleButton.setTag(1);
    }

    /**
     * Pauses the map, which detaches the sensor and location listeners. The list then slides down
     * into place from one height above over 500 ms, with a bounce.
     */
    private void showListView() {
        pauseMap();

        stationList.setVisibility(View.VISIBLE);
        stationList.requestFocus();
        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        ta.setDuration(500);
        ta.setInterpolator(new BounceInterpolator());
        stationList.startAnimation(ta);

        toggleButton.setImageResource(R.drawable.around_header_map);
        toggleButton.setTag(0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Items come from the parent's adapter, which includes the footer; the footer's data is
        // the String passed to addFooterView.
        Object data = parent.getAdapter().getItem(position);
        if (data instanceof Station) {
            // position is used directly as the index into stations, which holds as long as no
            // header rows come before the stations.
            selectedIndex = position;

            boolean buy = !CodecUtil.isNullOrEmpty(((Station) stations.get(selectedIndex)).getSpell());
            boolean discount = !CodecUtil.isNullOrEmpty(((Station) stations.get(selectedIndex)).getShortCode());
            // The dialog id encodes two flags: both spell and short code give 4, only a short code
            // gives 3, only a spell gives 2, and neither gives 1. For example, a station with a
            // spell but an empty short code opens dialog 2.
            if (buy && discount) {
                showDialog(4);
            } else if (! buy && discount) {
                showDialog(3);
            } else if (buy){
                showDialog(2);
            } else {
                showDialog(1);
            }

        } else if (data instanceof String) {
            // 站点列表尾部的标题
            gotoSell((String)data);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mapView != null) {
            // For the orientation sensor, values[0] is the azimuth in degrees.
            float bearingValue = event.values[0];
            boolean refresh = false;
            // Redraws only on the first reading or when the truncated difference exceeds 5
            // degrees. Going from 10 to 16.2, the difference -6.2 truncates to -6 and triggers a
            // redraw; going from 10 to 15.9, it truncates to -5 and does not.
            if (-1 == bearing || Math.abs((int) (bearing - bearingValue)) > 5) {
                bearing = event.values[0];
                refresh = true;
            }
            if (refresh && currentLocation != null) {
                refreshLocation(currentLocation);
            }
        }
    }


    @Override
    public void onLocationChanged(LocationFix lf) {
        if (mapView != null) {
            // Accepts a new fix when none is held, when the held fix is at least 10000 ms behind
            // the wall clock, or when the new fix's accuracy value is no larger than the held
            // one's.
            if (currentLocation == null || System.currentTimeMillis() - currentLocation.time >= 10000 || lf.accuracy <= currentLocation.accuracy) {
                currentLocation = lf;
                refreshLocation(lf);
            }
        }
    }

    /**
     * Pushes a fix to the map's location layer, with the heading only when bearing is known. The
     * boolean given to the configuration follows the same test. It needs baiduMap, so it is only
     * reached once initMapView has run.
     */
    private void refreshLocation(LocationFix f) {
        MyLocationData locData;
        if (bearing >= 0) {
            locData = new MyLocationData.Builder().accuracy(f.accuracy).direction(bearing).latitude(f.getConvertedLatitude()).longitude(f.getConvertedLongitude()).build();
            baiduMap.setMyLocationConfigeration(
                    new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        } else {
            locData = new MyLocationData.Builder().accuracy(f.accuracy).latitude(f.getConvertedLatitude()).longitude(f.getConvertedLongitude()).build();
            baiduMap.setMyLocationConfigeration(
                    new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        }
        baiduMap.setMyLocationData(locData);  //设置定位图层的定位数据
    }

    /**
     * Backs the list with the shared stations list. getItem returns a Station, which onItemClick
     * relies on to tell station rows from the footer. Rows recycle a ViewHolder kept in the view
     * tag.
     */
    private final class StationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stations.size();
        }

        @Override
        public Station getItem(int position) {
            return (Station) stations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.around_station_item, parent, false);
                holder = new ViewHolder();
                holder.indexView = (TextView) view.findViewById(R.id.tvIndex);
                holder.nameView = (TextView) view.findViewById(R.id.tvName);
                holder.distanceView = (TextView) view.findViewById(R.id.tvDistance);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Station station = getItem(position);
            holder.indexView.setText(String.valueOf(position + 1));
            // The display name prefers getPinyin and falls back to getName when that is empty;
            // onPrepareDialog uses the same rule.
            String name = station.getPinyin();
            if (CodecUtil.isNullOrEmpty(name)) {
                name = station.getName();
            }
            // A station with a short code gets the discount suffix after its name.
            holder.nameView.setText(name + (CodecUtil.isNullOrEmpty(station.getShortCode()) ? "" : " (购票优惠)"));
            float[] distance = new float[1];
            // GeoPoint.create takes the longitude first, then the latitude.
            GeoPoint geoPoint = GeoPoint.create(currentLocation.getConvertedLongitude(), currentLocation.getConvertedLatitude());
            GeoPoint stationPoint = station.resolveNormalizedPosition();
            // distanceBetween writes the distance in metres into distance[0], which is truncated
            // to whole metres, so 152.8 shows as 152. Rows bound later use whatever
            // currentLocation holds then, and onLocationChanged can replace it once the map
            // exists.
            Location.distanceBetween(geoPoint.latitude, geoPoint.longitude, stationPoint.latitude, stationPoint.longitude, distance);
            holder.distanceView.setText((int) distance[0] + "米");
            return view;
        }

        private final class ViewHolder {
            TextView indexView;
            TextView nameView;
            TextView distanceView;
        }
    }

    /**
     * Dialogs shown through showDialog are cached per id, so this runs once per id. Each branch
     * fixes its option list and a click listener matching that list.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (1 == id && -1 != selectedIndex) {
            AlertDialog.Builder menusPicker = new AlertDialog.Builder(this);
            // Three options; dialog 4 below has four, carrying both the ticket entry and the
            // download entry.
            String[] options = "由此出发、步行至此、途经线路".split("、");
            menusPicker.setItems(options, new AroundPoiDialogListener(this));
            menusPicker.setIcon(R.drawable.ic_map_mark_station);
            menusPicker.setTitle("请选择");
            dialog = menusPicker.create();
        } else if (2 == id && -1 != selectedIndex) {
            AlertDialog.Builder menusPicker = new AlertDialog.Builder(this);
            String[] options = "由此出发、步行至此、手机购票".split("、");
            menusPicker.setItems(options, new AroundPoiSellDialogListener(this));
            menusPicker.setIcon(R.drawable.ic_map_mark_ticket);
            menusPicker.setTitle("请选择");
            dialog = menusPicker.create();
        } else if (3 == id && -1 != selectedIndex) {
            AlertDialog.Builder menusPicker = new AlertDialog.Builder(this);
            String[] options = "由此出发、步行至此、下载线圈APP，购票更优惠".split("、");
            menusPicker.setItems(options, new AroundPoiOptionListener(this));
            menusPicker.setIcon(R.drawable.ic_map_mark_ticket);
            menusPicker.setTitle("请选择");
            dialog = menusPicker.create();
        } else if (4 == id && -1 != selectedIndex) {
            AlertDialog.Builder menusPicker = new AlertDialog.Builder(this);
            String[] options = "由此出发、步行至此、手机购票、下载线圈APP，购票更优惠".split("、");
            menusPicker.setItems(options, new AroundPoiOptionsListener(this));
            menusPicker.setIcon(R.drawable.ic_map_mark_ticket);
            menusPicker.setTitle("请选择");
            dialog = menusPicker.create();
        } else {
            // Ids outside 1 to 4, and any id requested while no station is selected, go to the
            // superclass.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Opens link with an ACTION_VIEW intent. An empty link does nothing, and any exception from
     * parsing or starting the activity, such as no app able to handle it, shows a toast instead.
     */
    final void gotoXq(String link) {
        try {
            if (!CodecUtil.isNullOrEmpty(link)) {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "找不到浏览器", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs before every display of a cached dialog, so dialogs 1 and 2 are retitled for the
     * current selection, e.g. "(3)" plus the name when selectedIndex is 2. Dialogs 3 and 4 keep
     * their fixed title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if ((1 == id || 2 == id) && -1 != selectedIndex) {
            Station station = (Station) stations.get(selectedIndex);
            String name = station.getPinyin();
            if (CodecUtil.isNullOrEmpty(name)) {
                name = station.getName();
            }
            dialog.setTitle("(" + (selectedIndex + 1) + ")" + name);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Loads the lines that pass through a station off the UI thread and shows them in a picker
     * dialog.
     */
    final class RouteLoadTask extends LoadingTask {
        private List routes;

        public RouteLoadTask() {
            super(AroundActivity.this, "加载中...");
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Forwards to the typed overload; params must be a Station array, and only its first
            // element is used.
            return doInBackground((Station[]) params);
        }

        protected final Boolean doInBackground(Station... stations) {
            routes = stations[0].getLines();
            // A null line list reports failure; an empty one reports success and is handled in
            // onSuccess.
            return routes != null ? true : false;
        }

        @Override
        protected final void onSuccess() {
            if (routes.size() > 0) {
                final List tempRoutes = routes;

                AlertDialog.Builder builder = new AlertDialog.Builder(AroundActivity.this);
                builder.setTitle("请选择线路");
                final AwokeCourseActivity.CourseAdapter adapter = new AwokeCourseActivity.CourseAdapter(AroundActivity.this, routes);
                // The click listener receives the same list as the adapter, so a tapped position
                // maps back to its line.
                builder.setAdapter(adapter, new CourseItemClickListener(AroundActivity.this, tempRoutes));

                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOwnerActivity(AroundActivity.this);
                dialog.show();
            } else {
                Toast.makeText(AroundActivity.this, "找不到途径线路", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Treats the given spell value as a URI to view. Unlike gotoXq it does not check for emptiness
     * first; failures show the same toast.
     */
    final void gotoSell(final String pinyin) {
        try {
            Uri uri = Uri.parse(pinyin);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "找不到浏览器", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created on the first walking search and reused for later ones.
     */
    ProgressDialog progressDialog;
    RoutePlanSearch routeSearch = null;

    /**
     * Plans a walking route from the current fix to the selected station. It needs routeSearch
     * from initMapView, a non-null currentLocation and a valid selectedIndex.
     */
    final void searchWalk() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在计算步行指引...");
            progressDialog.setOwnerActivity(this);
        }
        progressDialog.show();

        // 设置起终点信息
        PlanNode startNode = PlanNode.withLocation(new LatLng(currentLocation.getConvertedLatitude(), currentLocation.getConvertedLongitude()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(((Station) stations.get(selectedIndex)).resolveNormalizedPosition().latitude, ((Station) stations.get(selectedIndex)).resolveNormalizedPosition().longitude));

        WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption().from(startNode).to(enNode);
        // When the search module refuses the request, a WalkingRouteThread is started with the
        // same endpoints.
        if (! routeSearch.walkingSearch(walkingRoutePlanOption)) {
            WalkingRouteThread searchThread = new WalkingRouteThread(this, startNode, enNode);
            searchThread.start();
        }
    }

    /**
     * True once a route overlay is on the map, so the next result removes that overlay before
     * drawing its own.
     */
    private boolean routeDrawn = false;

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Null results, or results arriving after the activity is destroyed, are dropped without
        // touching the progress dialog.
        if (!isDestroyed() && result != null) {
            progressDialog.dismiss();
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (routeDrawn && walkingOverlay != null) {
                            walkingOverlay.removeFromMap();
                        }
                        walkingOverlay = new WalkingOverlay(this.baiduMap);
                        // Only the first route line of the result is drawn, and the map zooms to
                        // fit it.
                        walkingOverlay.setData(result.getRouteLines().get(0));
                        walkingOverlay.addToMap();
                        walkingOverlay.zoomToSpan();
                        routeDrawn = true;
                    }
                }
            }
        }
    }

    /**
     * Both ends of the walking route use the icon_empty drawable in place of the overlay's own
     * start and terminal markers.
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

    /**
     * Only walking searches are issued here, so transit and driving results are ignored.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK passes the returned data on to this activity's caller and
        // closes it. Other results for that code are dropped, and other codes go to the
        // superclass.
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyMap clears mapView, so calling it here is harmless after pauseMap has already
        // destroyed the map while finishing.
        destroyMap();
    }

    /**
     * Reattaches the orientation sensor and the location listener that pauseMap removed; with no
     * map it does nothing.
     */
    private void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            if (sensors != null && sensors.size() > 0) {
                sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
            }
            locationProvider.addListener(this);
        }
    }

    private void pauseMap() {
        if (mapView != null) {
            mapView.onPause();
            sensorManager.unregisterListener(this);
            locationProvider.removeListener(this);

            // When the activity is finishing, the map is released here, earlier than onDestroy.
            if (this.isFinishing()) {
                destroyMap();
            }
        }
    }

    private void destroyMap() {
        if (mapView != null) {
            mapView.onDestroy();
            // Clearing mapView also makes the sensor and location callbacks skip their map work.
            mapView = null;
        }
    }

    /**
     * Collects fixes through its own location callback while the loading dialog is shown, then
     * queries the stations near the chosen fix.
     */
    private final class LocateTask extends LoadingTask implements LocationCallback {
        private List routes;
        private LocationFix bestLocation;

        public LocateTask() {
            super(AroundActivity.this, "定位中...");
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return doInBackground((Void[]) params);
        }

        @Override
        protected final void onProgressUpdate(Object... values) {
            onProgressUpdate((Boolean[]) values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is attached on the UI thread before doInBackground starts polling
            // bestLocation.
            locationProvider.addListener(this);
        }

        protected Boolean doInBackground(Void... params) {
            LocationFix lf = null;
            // Polls once per second for at most 20 seconds. It stops early once a fix with
            // accuracy of 200 or less exists, or as soon as any fix exists while GPS is off.
            for (int i = 0; i < 20; i++) {
                SystemClock.sleep(1000);
                lf = bestLocation;
                if (lf != null && (lf.accuracy <= 200.0f || ! locationProvider.isGpsEnabled())) {
                    break;
                }
            }

            // With no fix after the loop, the task reports failure. Otherwise progress switches
            // the message to querying before the repository lookup runs.
            if (lf == null) {
                publishProgress(new Boolean[]{false});
                return false;
            } else {
                publishProgress(new Boolean[]{true});
                routes = AroundActivity.this.trafficQuery.findByFilter(GeoPoint.fromLocation(lf));
                return routes != null ? true : false;
            }
        }

        /**
         * Runs on the UI thread, so the location listener is removed here in both outcomes.
         */
        protected void onProgressUpdate(Boolean... flags) {
            locationProvider.removeListener(this);
            if (! AroundActivity.this.isDestroyed()) {
                if (flags[0]) {
                    progressDialog.setMessage("查询中...");
                } else {
                    Toast.makeText(AroundActivity.this, "定位失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected final void onSuccess() {
            // An empty result shows a toast and ends the activity, since there is nothing to list.
            if (routes.size() == 0) {
                Toast.makeText(AroundActivity.this, "附近找不到站点", Toast.LENGTH_LONG).show();
                AroundActivity.this.finish();
                return;
            }
            StringBuilder tipsBuilder = new StringBuilder();
            String morePartCode = null;
            // Collects the names of stations that have a spell value. For A (spell x), B (none)
            // and C (spell y), the tips become "A、C" plus the call to action, and morePartCode
            // becomes x, the first spell seen.
            for (Station one : (List<Station>)routes) {
                if (! CodecUtil.isNullOrEmpty(one.getSpell())) {
                    tipsBuilder.append(one.getName()).append("、");
                    if (morePartCode == null) {
                        morePartCode = one.getSpell();
                    }
                }
            }
            if (tipsBuilder.length() > 0) {
                // Drops the trailing separator that the loop leaves.
                tipsBuilder.setLength(tipsBuilder.length() - 1);
                tipsBuilder.append("可以手机购买车票了，马上尝试>>");
            }
            // bestLocation, not the polled copy, becomes the activity's current fix.
            AroundActivity.this.initView(routes, tipsBuilder.toString(), morePartCode, bestLocation);
        }

        /**
         * Cancelling the loading removes the location listener and closes the activity; onFail
         * only closes it.
         */
        @Override
        protected final void onCannel() {
            locationProvider.removeListener(this);
            AroundActivity.this.finish();
        }

        @Override
        protected final void onFail() {
            AroundActivity.this.finish();
        }

        @Override
        public void onLocationChanged(LocationFix l) {
            // Keeps the fix with the smallest accuracy value seen so far; a later fix with equal
            // accuracy replaces the earlier one.
            if (bestLocation == null || l.accuracy <= bestLocation.accuracy) {
                bestLocation = l;
            }
        }
    }
}
