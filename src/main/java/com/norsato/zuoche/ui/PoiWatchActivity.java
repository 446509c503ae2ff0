/*
 * Shows one saved Poi, read as JSON from the "extra_value" extra, with its name in the header, its
 * address below and a marker on the map. If the Poi has no usable point, PoiLocateTask runs
 * instead and can place the marker later through the static addMarker. The edit button opens
 * PoiSelectActivity with the Poi. An OK result for request 11 is passed back as this screen's
 * result before it closes.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.ui.base.BaseActivity;
import app.common.text.util.CacheKeyUtils;
import geo.GeoPoint;

import java.util.ArrayList;

public class PoiWatchActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;

    private AMap aMap;

    private TextView addressText;
    private TextView editButton;

    Poi poi;

    private void addMarker(GeoPoint point) {
        double lat = point.lat, lng = point.lng;
        LatLng latLng = new LatLng(lat,lng);
        //在地图上添加marker
        BitmapDescriptor desc = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.locate_confirm));
        MarkerOptions options = new MarkerOptions();
        // Anchor (0.5, 0.5) centres the icon on the point rather than hanging it from its bottom
        // edge.
        options.anchor(0.5f, 0.5f)
                .position(latLng)
                .icon(desc)
                .draggable(true)
                .period(50);
        ArrayList<MarkerOptions> optionList = new ArrayList<MarkerOptions>();
        optionList.add(options);
        // The true flag moves the map so the added marker is in view.
        aMap.addMarkers(optionList,true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 11 && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
            exitAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == editButton) {
            Intent intent = new Intent(this,PoiSelectActivity.class);
            intent.putExtra("object", JsonNode.toJson(poi, appComponent.getEventBus().find(Poi.class)));
            startActivityForResult(intent, 11);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_poi_mapview);
        String value = getIntent().getStringExtra("extra_value");
        poi = (Poi) CacheKeyUtils.fromJson(appComponent, Poi.class, value);

        if(poi == null) {
            showToast("数据有误");
            // finish does not stop onCreate, so the return is needed, because the later lines
            // dereference poi and mapView.
            finish();
            return;
        } else {
            setupHeader(poi.getName(), true);
            editButton = (TextView) findViewById(R.id.v_headRight);
            addressText = (TextView) findViewById(R.id.select_poi_map_tv);
            editButton.setText("编辑");
            addressText.setText(poi.getAddress());
            editButton.setOnClickListener(this);

            mapView = (MapView) findViewById(R.id.map);
            mapView.onCreate(savedInstanceState);  //此方法必须重写
        }

        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.0F)); // 级别
        }
        // 地图初始化后执行操作
        if(poi.getPoint() != null && !poi.getPoint().isInvalid()) {
            addMarker(poi.getPoint());
        } else {
            new PoiLocateTask(this, this).execute(new String[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView is still null when onCreate ended early for a missing Poi, hence the check.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Lets other classes in the package place a marker through the private method.
     */
    static void addMarker(PoiWatchActivity activity, GeoPoint point) {
        activity.addMarker(point);
    }
}
