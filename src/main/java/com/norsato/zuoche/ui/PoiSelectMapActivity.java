/*
 * Lets the user pick a place by moving a map. Each time the camera stops, the centre is stored and
 * reverse-geocoded, and the first nearby POI's title and snippet are kept and shown. Confirming
 * sends the stored centre and names to PoiSaveTask. The map starts on the passed-in Poi's point or
 * on the last known location. A LocationService binding is held from onCreate until onDestroy.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norsato.R;
import com.norsato.service.LocationService;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.ui.base.BaseActivity;
import app.common.text.util.CacheKeyUtils;
import geo.GeoPoint;
import geo.Place;
import location.LocationListener;
import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PoiSelectMapActivity extends BaseActivity implements AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    Poi selectedPoi;

    private MapView mapView;
    private TextView addressText;
    private TextView sureButton;

    ServiceConnection locationConnection = new PoiServiceConnection(this);

    AMap aMap = null;

    LocationListener locationCallback = new MapLocationCallback(this);

    private GeocodeSearch geocodeSearch;

    /**
     * centerLatLng is written at every camera stop, while centerTitle and centerSnippet change
     * only on a successful reverse geocode. The names can therefore describe an earlier centre
     * until the lookup returns.
     */
    private LatLng centerLatLng;
    private String centerTitle;
    private String centerSnippet;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        cameraPosition.describeContents();
        // The stored centre is what the confirm button later saves.
        centerLatLng = cameraPosition.target;
        LatLonPoint point = new LatLonPoint(centerLatLng.latitude, centerLatLng.longitude);
        searchAddressAt(point);
    }

    @Override
    public void onClick(View v) {
        if(v == sureButton) {
            LatLng points = centerLatLng;
            // Null until the camera has finished at least one move, so an earlier tap does
            // nothing.
            if(points == null) return;
            double lng = points.longitude;
            double lat = points.latitude;
            // Longitude goes before latitude, as in PoiSelectActivity.
            Place place = new Place(lng, lat, 9998);
            // When the reverse geocode gave no POI title, the name falls back to "自定义"; the
            // address may still be null.
            String name = CodecUtil.isNullOrEmpty(centerTitle) ? "自定义" : centerTitle;
            String address = centerSnippet;
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("address", address);
            new PoiSaveTask(this, this, bundle, place).execute(new String[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_poi_mapview);
        String selectedPoiJson = getIntent().getStringExtra("object");
        if(!CodecUtil.isNullOrEmpty(selectedPoiJson)) selectedPoi = (Poi) CacheKeyUtils.fromJson(appComponent, Poi.class, selectedPoiJson);
        // BIND_AUTO_CREATE creates the service if it is not running; the matching unbind happens
        // in onDestroy.
        bindService(new Intent(this, LocationService.class), locationConnection, BIND_AUTO_CREATE);

        setupHeader("地图选点", true);

        addressText = (TextView) findViewById(R.id.select_poi_map_tv);
        sureButton = (TextView) findViewById(R.id.select_poi_map_sure);
        sureButton.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);  //此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            aMap.setOnCameraChangeListener(this);
            // Zoom is set to 17 first, so the map is at that level even when no starting point is
            // known.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F)); // 级别
            GeoPoint lastPoint = null;
            // A passed-in Poi takes priority over the last known location.
            if(selectedPoi == null) {
                lastPoint = ((CityVisibility)systemManager).getLastLocationPosition();
            } else {
                lastPoint = selectedPoi.getPoint();
            }
            // With no point, the camera stays at its default position.
            if(lastPoint != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lastPoint.lat, lastPoint.lng), 17.0F);
                aMap.animateCamera(cameraUpdate);
            }
        }

        // geocodeSearch must exist before any camera-stop callback reaches searchAddressAt, which
        // calls it with no null check.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before unbinding, only when locationReady is set and the service
        // exists. The binding made in onCreate is always released here.
        if(locationReady && locationService != null) {
            locationService.removeListener(locationCallback);
            locationReady = false;
        }
        if(locationConnection != null) unbindService(locationConnection);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView must be forwarded onPause, onResume, onSaveInstanceState and onDestroy from the
        // activity, as these overrides do.
        mapView.onPause();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Non-success codes and null results change nothing, so the previous title, snippet and
        // label stay.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                List<PoiItem> itemList = address.getPois();
                // Only the first nearby POI is used. With none, the stored title and snippet are
                // cleared, while the label keeps its previous text.
                if(StringUtils.isEmpty(itemList)) {
                    centerTitle = null;
                    centerSnippet = null;
                    return;
                }
                PoiItem item = itemList.get(0);
                centerTitle = item.getTitle();
                centerSnippet = item.getSnippet();
                String text = centerTitle + " " + centerSnippet;
                addressText.setText(text);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if(!isNetworkAvailable(this)) {
            //无网络连接
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void searchAddressAt(LatLonPoint point) {
        // Looks up addresses within 200 metres of the point in AMap coordinates. The answer
        // arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }
}
