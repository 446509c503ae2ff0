/*
 * Intercity route search screen running as a tab: the user picks start and destination places and
 * a vehicle type, and a search opens PlanActivity with a RouteKey. Place pickers are launched
 * through the parent tab activity, and their results arrive in dispatchActivityResult with request
 * 1 for the start and 2 for the destination. preSearch resolves a "my home" place from stored
 * POIs. When either end is "my location", it runs a LocationTask whose callback onFoundLocation
 * fills in coordinates before searchPlan. The searching flag, set in searchPlan and cleared in
 * onResume, keeps repeated triggers from opening more than one plan.
 */
package com.norsato.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.AccuratePoint;
import com.norsato.location.LocationFix;
import app.value.PagedIterator;
import app.cache.core.CodecUtil;
import com.norsato.traffic.Poi;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.BannerView;
import com.norsato.ui.app.LocationTask;
import com.norsato.ui.app.MyTabActivity;
import com.norsato.ui.route.PlaceInfo;

public class LongSearchActivity extends BaseActivity implements View.OnClickListener, MyTabActivity.TabDispatcher,
		BannerView.BannerListener, LocationTask.LocationCallback {
	private TrafficRepository trafficData;
	private SharedPreferences prefs;
	private boolean searching;// 避免重复执行

	private TextView startView;
	private TextView destView;

	private View[] vehicleOptions;
	/**
	 * Tag value of the selected option (0, 6, 3 or 5), passed straight into RouteKey.
	 */
	private int vehicleType;// 出行工具

	private PlaceInfo startPlace;
	private PlaceInfo destPlace;
	private BannerView bannerView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		trafficData = (TrafficRepository) this.getDataSource().getService(TrafficRepository.class);
		setContentView(R.layout.long_search);

		prefs = this.getSystemPreferences();

		startView = (TextView) findViewById(R.id.tvStart);
		startView.setOnClickListener(this);
		destView = (TextView) findViewById(R.id.tvDest);
		destView.setOnClickListener(this);
		// Unless this preference is turned off, the screen opens prefilled with a sample trip so a
		// search can run right away.
		if (prefs.getBoolean("show_intercity_demo", true)) {
			this.startPlace=new PlaceInfo("广州 火车东站","广州 火车东站","",null);
			this.destPlace=new PlaceInfo("香港 红磡","香港 红磡","",null);
			this.startView.setText("广州 火车东站");
			this.destView.setText("香港 红磡");
		}
		findViewById(R.id.btnSearch).setOnClickListener(this);

		vehicleOptions = new View[4];
		vehicleOptions[0] = this.initOption(R.id.btnDefaultVehicle, 0);
		vehicleOptions[1] = this.initOption(R.id.btnLongBusVehicle, 6);
		vehicleOptions[2] = this.initOption(R.id.btnTrainVehicle, 3);
		vehicleOptions[3] = this.initOption(R.id.btnFlightVehicle, 5);
		selectVehicleOption(vehicleOptions[0]);
	}

	private View initOption(int viewId, int vehicleValue) {
		View option = findViewById(viewId);
		option.setTag(vehicleValue);
		option.setOnClickListener(this);
		return option;
	}

	/**
	 * Marks exactly one option selected and copies its tag into vehicleType; the tag must be the
	 * Integer set by initOption.
	 */
	private void selectVehicleOption(View selectedOption) {
		for (View option : vehicleOptions) {
			option.setSelected(option.equals(selectedOption));
		}
		 vehicleType = (Integer) selectedOption.getTag();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btnSearch == id) {
			String startText = this.startView.getText().toString();
			if (this.startPlace==null||CodecUtil.isNullOrEmpty(startText)) {
				Toast.makeText(this, "请输入出发地", Toast.LENGTH_SHORT).show();
				return;
			}
			String destText = this.destView.getText().toString();
			if (this.destPlace==null||CodecUtil.isNullOrEmpty(destText)) {
				Toast.makeText(this, "请输入目的地", Toast.LENGTH_SHORT).show();
				return;
			}
			// Compares the displayed texts, not the PlaceInfo objects.
			if(destText.equals(startText)){
				Toast.makeText(this, "你输入的出发地和目的地相同", Toast.LENGTH_SHORT).show();
				return;
			}
			this.preSearch();
		} else if (R.id.btnMoreHistory == id) {
			Intent it = new Intent(this, HistoryActivity.class);
			it.putExtra("index", 0);
			this.startActivity(it);
		} else if (R.id.tvStart == id) {
			Intent intent = new Intent(this, PoiInputActivity.class);
			intent.putExtra("object", this.startView.getText().toString());
			intent.putExtra("message", "出发城市名 地点名");
			// Started from the parent tab activity; the matching result is handled in
			// dispatchActivityResult with this request code.
			this.getParent().startActivityForResult(intent, 1);
		} else if (R.id.tvDest == id) {
			Intent intent = new Intent(this, PoiInputActivity.class);
			intent.putExtra("object", this.destView.getText().toString());
			intent.putExtra("message", "目的城市名 地点名");
			this.getParent().startActivityForResult(intent, 2);
		}else if(R.id.btnDefaultVehicle == id||R.id.btnLongBusVehicle == id||R.id.btnTrainVehicle == id||R.id.btnFlightVehicle == id){
			this.selectVehicleOption(v);
			// Changing the vehicle re-runs the search at once when both places are already valid.
			this.preSearch();
		}
	}

	/** 预检 */
	private void preSearch() {
		// Returns silently on invalid input, unlike the search button, because vehicle clicks also
		// call it.
		if(this.searching)return;
		String startText = this.startView.getText().toString();
		String destText = this.destView.getText().toString();
		if(this.startPlace==null||this.destPlace==null||CodecUtil.isNullOrEmpty(startText)||CodecUtil.isNullOrEmpty(destText))return;
		if(startText.equals(destText))return;

		if(PlaceInfo.isMyHome(this.startPlace)||PlaceInfo.isMyHome(this.destPlace)){
			boolean locatedAtHome=false;
			// Reads every stored POI in one page and takes the first whose display name is "我的家";
			// if start and destination are both home, only the start is replaced.
			PagedIterator ir= this.trafficData.tableFor(Poi.class);
			ir.setPageSize(Integer.MAX_VALUE);
			ir.hasPage(1);
			while (ir.hasNext()) {
				Poi poi = (Poi) ir.next();
				if("我的家".equals(poi.getDisplayName())){
					locatedAtHome=true;
					if(PlaceInfo.isMyHome(this.startPlace)){
						this.startPlace=new PlaceInfo(poi,false);
					}else{
						this.destPlace=new PlaceInfo(poi,false);
					}
					break;
				}
			}
			if(!locatedAtHome){
				// With no saved home, shows dialog 4098 and stops without searching.
				this.showDialog(4098);
				return;
			}
		}
		if (!PlaceInfo.isMyLocation(this.startPlace)&&!PlaceInfo.isMyLocation(this.destPlace)) {
			this.searchPlan();
			return;
		}
		// Only reached when at least one end is the current location; the fix arrives in
		// onFoundLocation.
		LocationTask locationTask = new LocationTask(this.getZuocheApplication().getLocationProvider(), this);
		locationTask.requireHighAccuracy();
		locationTask.setDuration(10);
		locationTask.setupDialog(this.getDailogToken(), "正在定位...");
		locationTask.execute();
	}

	/** 结果定位 */
	@Override
	public void onFoundLocation(LocationFix locationFix) {
		if (null == locationFix) {
			Toast.makeText(this, "定位失败", Toast.LENGTH_LONG).show();
		} else {
			AccuratePoint target = AccuratePoint.create(locationFix.longitude, locationFix.latitude, (int) locationFix.accuracy);
			// Rebuilds the place with the same name, full name and city, replacing only the second
			// constructor argument with the point's text.
			if ("我的位置".equals(this.startPlace.name)) {
				this.startPlace = new PlaceInfo(this.startPlace.name, target.toString(), this.startPlace.fullName,this.startPlace.city);
			}
			if ("我的位置".equals(this.destPlace.name)) {
				this.destPlace = new PlaceInfo(this.destPlace.name, target.toString(), this.destPlace.fullName,this.destPlace.city);
			}
			this.searchPlan();
		}
	}
	
	private void searchPlan() {
		if(this.startPlace==null||this.destPlace==null)return;
		// Set before launching so later clicks are ignored until onResume clears it.
		searching = true;
		RouteKey key = new RouteKey(this.startPlace.name, this.destPlace.name, this.startPlace.label, this.destPlace.label, this.vehicleType);
		Intent it = new Intent(this, PlanActivity.class).putExtra("object", key);
		this.startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing here allows a new search each time the screen comes back to the front.
		searching = false;
		if (null == this.bannerView) {
			this.bannerView = new BannerView(this, 7, this);
		}
		this.bannerView.show();
	}

	@Override
	public void dispatchNewIntent(Intent intent) {

	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			PlaceInfo info = (PlaceInfo) data.getSerializableExtra("object");
			String name = info.name;
			// 只有地点名时补上城市名
			if(!CodecUtil.isNullOrEmpty(info.city)){
				String[] ls=name.split(" ");
				if(ls.length==1&&!PlaceInfo.isMyLocation(info)&&!PlaceInfo.isMyHome(info)){
					name=info.city+" "+name;
				}
			}
			if (1 == requestCode) {
				this.startPlace = info;
				startView.setText(name);
			} else if (2 == requestCode) {
				this.destPlace = info;
				destView.setText(name);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the parent tab activity.
		this.getParent().onBackPressed();
	}

	@Override
	public void onBannerShowed() {
	}

	@Override
	public void onBannerNoFound() {
	}
	@Override
	public void onBannerClosed() {
	}
}
