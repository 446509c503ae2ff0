/*
 * Shows nearby stations as numbered markers on an AMap map, with an orientation sensor and a bound
 * location service. onCreate forwards lifecycle calls to MapView, sets up the map once via
 * initMap, looks up the orientation sensor, starts StationLinesLoadTask from the last known
 * position, and binds LocationService. addStationMarkers draws one numbered bitmap per station and
 * stores the returned markers. onMarkerClick matches a tapped marker by index against stations and
 * opens StationDetailActivity. The sensor listener is registered in onResume and removed in
 * onPause, and onDestroy detaches the location callback and unbinds only when locationReady is
 * set.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norsato.R;
import com.norsato.service.LocationService;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.CityItem;
import geo.Place;
import location.LocationListener;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StationNearMapActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnMarkerClickListener {

	private MapView mapView;

	// 倒入AMap引用
	private AMap aMap;

	// 定位光标
	Marker marker;

	Circle accuracyCircle;

	private ImageButton backButton12;
	/** 传感器管理器 */
	SensorManager sensorManager;
	float azimuth;
	private Sensor orientationSensor;
	/** 站点光标集合 */
	List markers;
	List stations;

	/** 传感器事件监听器 */
	private SensorEventListener sensorListener = new StationNearCompassListener(this);


	/**
	 * 初始化AMap对象
	 */
	final AMap initMap() {
		// Set up only on the first call; later calls return the same instance, so calls from
		// addStationMarkers do not reapply zoom or listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			aMap.setOnMarkerClickListener(this);
		}
		return aMap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 returning RESULT_OK passes the success on to this activity's caller and
		// closes this screen too.
		if (requestCode == 11) {
			if (resultCode == this.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
				exitAnimation();
			}
		}
	};

	@Override
	public void onClick(View v) {
		/* 标题栏返回 */
		if (v == backButton12) {
			this.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_near_station_map_view);

		setupHeader("附近站点", true);

		// The header's right button is stored as backButton12, and onClick treats it as back.
		backButton12 = (ImageButton) findViewById(R.id.v_headRight);
		backButton12.setOnClickListener(this);
		
		
		/** 地图视图 */
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);

		initMap();

		/** 传感器监听初始化 */
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		// The result can be null on devices without this sensor; onResume and onPause check for
		// that before touching the listener.
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		CityVisibility cityVisibility = (CityVisibility) systemManager;
		Place position = cityVisibility.getLastLocationPosition();
		// As in StationNearActivity, the last location must be non-null because toString is called
		// on it.
		new StationLinesLoadTask(this, this).execute(new String[] { position.toString() });
		/** 绑定定位服务 */
		this.bindService(new Intent(this, LocationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/** 定位服务连接 */
	ServiceConnection serviceConnection = new StationNearMapServiceConnection(this);

	/** 定位监听回调 */
	LocationListener locationCallback = new StationLocationListener(this);

	@Override
	protected void onDestroy() {
		// Cleanup runs only when locationReady and locationService are both set, and locationReady
		// is cleared afterwards.
		if (locationReady) {
			/* 移除定位监听服务 */
			if (locationService != null) {
				locationService.removeListener(locationCallback);
				/** 取消定位服务绑定 */
				if (serviceConnection != null)
					this.unbindService(serviceConnection);
				locationReady = false;
			}
		}
		// The map view is destroyed before super.onDestroy, mirroring the order used in onCreate.
		mapView.onDestroy();
		super.onDestroy();
	}

	/*** 点击站点标注，跳转至站点详情界面 */
	public boolean onMarkerClick(Marker marker) {
		// markers and stations must share order and length, because index i of a matched marker
		// selects stations.get(i).
		for (int i = 0; i < markers.size(); i++) {
			if (((Marker) markers.get(i)).equals(marker)) {
				Station station = (Station) stations.get(i);
				Intent intent = new Intent(this, StationDetailActivity.class);
				final String codeValue = station.getKey().getId();
				final String keyValue = JsonNode.toJson(station, appComponent.getEventBus().find(Station.class));
				CityItem cityItem = new CityItem(codeValue);
				cityItem.setName(station.getStationCode());
				cityItem.setCity(station.getCity());
				cityItem.setCode(keyValue);
				intent.putExtra("object", cityItem);
				this.startActivity(intent);
			}
		}
		// Returns false so the map's own handling of the click still runs.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		/** 注销传感器监听事件 */
		if (orientationSensor != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!BaseActivity.isNetworkAvailable(this))
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		mapView.onResume();
		/** 注册传感器监听事件 */
		if (orientationSensor != null) {
			sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/** 在地图上添加带序号的站点标注 */
	@SuppressWarnings("unchecked")
	static void addStationMarkers(StationNearMapActivity activity, List list) {
		// One inflated view is reused for every marker; each pass rewrites its number and copies
		// it into a new bitmap before the next change.
		View markerView = activity.getLayoutInflater().inflate(R.layout.map_icon, null);
		ArrayList<MarkerOptions> optionsList = new ArrayList<MarkerOptions>();
		int index = 0;
		for (Station station : (List<Station>) list) {
			TextView numberView = (TextView) markerView.findViewById(R.id.map_icon_tv);
			// index is incremented before use, so labels start at 1; the third station shows 3.
			index++;
			numberView.setText(CodecUtil.toString(Integer.valueOf(index)));
			Bitmap bitmap = activity.createMarkerBitmap(markerView, activity);
			LatLng latLng = new LatLng(station.getPoint().lat, station.getPoint().lng);
			MarkerOptions options = new MarkerOptions();
			// Anchor 0.5, 0.5 centres the icon on the station's coordinate.
			options.anchor(0.5f, 0.5f);
			options.position(latLng);
			options.title(station.getStationCode());
			options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			options.draggable(false);
			options.setFlat(true);
			options.period(50);
			options.infoWindowEnable(true);
			optionsList.add(options);
		}
		// The markers returned here are what onMarkerClick later indexes against stations.
		activity.markers = activity.initMap().addMarkers(optionsList, true);
	}

	public Bitmap createMarkerBitmap(View marker, Context context) {
		if (marker == null) {
			return null;
		}

		// The view is forced to exactly 20 by 30 dp, for example 40 by 60 px at density 2.0.
		marker.measure(View.MeasureSpec.makeMeasureSpec(dpToPx(context, 20f), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dpToPx(context, 30f), View.MeasureSpec.EXACTLY));
		// layout assigns the measured size, so getWidth and getHeight below are not zero.
		marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());

		// ARGB_8888 keeps the icon's transparent areas.
		Bitmap bitmap = Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		marker.draw(canvas);
		return bitmap;
	}

	/**
	 * dp与px的转换
	 */
	public int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 20 dp at density 1.33 gives
		// 26.6 + 0.5 = 27.1, so 27.
		return (int) (dp * density + 0.5f);
	}
}
