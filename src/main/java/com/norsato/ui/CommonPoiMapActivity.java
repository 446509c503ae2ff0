/*
 * Map screen for picking the point of a common place. It opens on a cached location fix up to one
 * day old, or on the edited place's point, and keeps drawing the user's position from
 * LocationProvider updates while resumed. A long press selects a point and shows it in an info
 * window. OK starts a reverse geocode, and when that succeeds, the point, address, city and a
 * district-street-number name are returned to CommonPoiEditActivity under "object", "caption",
 * "city" and "poi_name".
 */
package com.norsato.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norsato.R;
import com.norsato.geo.AccuratePoint;
import com.norsato.location.LocationCallback;
import com.norsato.location.LocationFix;
import com.norsato.location.LocationProvider;
import com.norsato.traffic.Poi;

import java.io.Serializable;

import app.value.QualifiedName;

// 选取地点的地图界面
public class CommonPoiMapActivity extends BaseActivity implements OnClickListener, OnMapLongClickListener, OnGetGeoCoderResultListener, LocationCallback {

    private View popupView = null;

    private BaiduMap baiduMap;
    private MapView mapView;
    private LatLng selectedLatLng;
    private String address;
    private String city;
    private String poiName;
    private boolean hasSelectedPoint;
    private InfoWindow infoWindow;
    private boolean popupShown;
    private GestureDetector gestureDetector = null;
    private GeoCoder geoCoder;
    /**
     * Shown while the reverse geocode runs; cancelling it goes to CommonPoiMapCancelListener.
     */
    private ProgressDialog p;
    private Poi existingPoi;
    private LocationProvider locationService;
    private LocationFix currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationService = getZuocheApplication().getLocationProvider();
        setContentView(R.layout.common_poi_map);
        initHeader("选择地点", true);

        Intent intent = getIntent();
        Serializable object = intent.getSerializableExtra("unite_id");
        if (object != null) {
            existingPoi = (Poi) getDataSource().getEntityById((QualifiedName) object);
        }

        initPage();
    }

    private void initPage() {
        findViewById(R.id.btnOk).setOnClickListener(this);
        hasSelectedPoint = false;
        popupView = LayoutInflater.from(this).inflate(R.layout.map_tap_popview, null);
        popupShown = false;
        mapView = (MapView) findViewById(R.id.poiMap);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(LocationMode.NORMAL, false, null));
        // 24 * 60 * 60 * 1000 ms is one day; older fixes are not used for the starting view.
        final LocationFix location = locationService.getRecentLocation(24 * 60 * 60 * 1000);
        if (location != null) {
            onLocationChanged(location); // 首次加载如果能从缓存中拿到上次的定位，用上次的作为初始值
        }
        locationService.addListener(this);
        // currentLocation is set only in onLocationChanged, so the map centres at zoom 17 here
        // only when a fix already arrived.
        if (currentLocation != null) {
            LatLng latLng = new LatLng(currentLocation.getConvertedLatitude(), currentLocation.getConvertedLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(17).build());
            baiduMap.setMapStatus(u);
        }

        p = new ProgressDialog(this);
        p.setMessage("正在解析地址...");
        p.setCancelable(true);
        p.setOwnerActivity(this);
        p.setOnCancelListener(new CommonPoiMapCancelListener(this));
        // When editing, the stored point is preselected, so OK works without a new long press, and
        // the popup shows the place's custom name.
        if (null != existingPoi) {
            AccuratePoint geo = existingPoi.getGeoPosition();
            selectedLatLng = new LatLng(geo.getLatitude(), geo.getLongitude());
            hasSelectedPoint = true;
            address = existingPoi.getCustomName();
            if (null == popupView)
                popupView = LayoutInflater.from(this).inflate(R.layout.map_tap_popview, null);
            if (popupShown) {
                mapView.removeView(popupView);
                popupShown = false;
            }
            TextView tv = (TextView) popupView.findViewById(R.id.tvAdddress);
            if (null == address || address.length() == 0)
                tv.setText("");
            else
                tv.setText(address);
            infoWindow = new InfoWindow(popupView, selectedLatLng, null);

            baiduMap.showInfoWindow(infoWindow);
            popupShown = true;

            LatLng point = new LatLng(selectedLatLng.latitude, selectedLatLng.longitude);
            MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(17).build());
            baiduMap.setMapStatus(u1);
        }
        baiduMap.setOnMapLongClickListener(this);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onLocationChanged(LocationFix location) {
        this.currentLocation = location;
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.accuracy)
                .latitude(location.getConvertedLatitude()).longitude(location.getConvertedLongitude()).build();
        baiduMap.setMyLocationData(locData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOk:
            // OK needs a point, chosen by long press or preloaded from the edited place.
            if (!hasSelectedPoint) {
                if (null == existingPoi)
                    Toast.makeText(CommonPoiMapActivity.this, "请先选择一个地图地址！", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CommonPoiMapActivity.this, "您当前未改变地址！", Toast.LENGTH_LONG).show();
            } else {
                createTask();
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        // Paired with removeListener in onPause, so fixes reach the map only while it is visible.
        mapView.onResume();
        locationService.addListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        locationService.removeListener(this);
        super.onPause();
    }

    /**
     * AccuratePoint takes longitude before latitude, the reverse of LatLng.
     */
    private AccuratePoint getEarthPoitExt(final LatLng latLng) {
        return new AccuratePoint(latLng.longitude, latLng.latitude, 9999);
    }

    /**
     * Reset before each request; a successful result finishes the screen only while this is false.
     */
    volatile boolean reverseGeocoding = false;

    private void createTask() {
        reverseGeocoding = false;
        p.show();
        // When the request cannot be started, the dialog is closed and a failure toast is shown at
        // once.
        if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(selectedLatLng))) {
            p.dismiss();
            Toast.makeText(CommonPoiMapActivity.this, "解析地址失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keys must match what CommonPoiEditActivity.onActivityResult reads.
     */
    private void pointSelectedFinished() {
        Intent intent = new Intent();
        intent.putExtra("object", getEarthPoitExt(selectedLatLng));
        intent.putExtra("caption", address);
        intent.putExtra("city", city);
        intent.putExtra("poi_name", poiName);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        selectedLatLng = latLng;
        hasSelectedPoint = true;

        if (null == popupView)
            popupView = LayoutInflater.from(this).inflate(R.layout.map_tap_popview, null);

        mapView.removeView(popupView);
        ((TextView) popupView.findViewById(R.id.tvAdddress)).setText("");
        infoWindow = new InfoWindow(popupView, selectedLatLng, null);

        baiduMap.showInfoWindow(infoWindow);
        popupShown = true;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure, the dialog is dismissed only while the activity lives. On success, the name
        // joins district, street and number, with missing parts as ""; for example, 海淀区, 中关村大街 and
        // 1号 give "海淀区中关村大街1号".
        if (null == result || result.error != ERRORNO.NO_ERROR || isDestroyed()) {
            if (!isDestroyed())
                p.dismiss();
            Toast.makeText(CommonPoiMapActivity.this, "解析地址失败", Toast.LENGTH_LONG).show();
        } else {
            baiduMap.clear();
            if (null != result) {
                address = result.getAddress();
                ReverseGeoCodeResult.AddressComponent addr = result.getAddressDetail();
                if (null != addr) {
                    city = addr.city;
                    poiName = (addr.district == null ? "" : addr.district) + (addr.street == null ? "" : addr.street) + (addr.streetNumber == null ? "" : addr.streetNumber);
                    ((TextView) popupView.findViewById(R.id.tvAdddress)).setText(address);
                }
            }
            if (!reverseGeocoding) {
                p.dismiss();
                pointSelectedFinished();
            }
        }
    }

}
