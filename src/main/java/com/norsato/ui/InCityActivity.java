/*
 * Hosts the short-search and course-search tabs under a city selector, an unread-message badge and
 * shake detection. onCreate wires the services, tabs and city views and registers the
 * "received_message" receiver. initCitysView picks the starting city from recent cities, then the
 * located city, then Beijing, and may show dialog 257 or 258. Typing filters the province-grouped
 * city list, and picking a city updates the button, the service's current city and the recent-city
 * box. While resumed, and while the "open_around" preference is on, accelerometer readings feed
 * ShakeDetector. A detected shake pauses detection and opens AroundActivity; detection resumes
 * when that request returns.
 */
package com.norsato.ui;

import com.norsato.ui.app.AppUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Setting;
import com.norsato.geo.Place;
import com.norsato.sns.SnsService;
import com.norsato.system.CityService;
import com.norsato.util.StringUtils;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.ui.app.DropdownPanel;
import com.norsato.ui.app.MyTabActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InCityActivity extends MyTabActivity implements SensorEventListener, 
	TextWatcher, View.OnClickListener, ExpandableListView.OnChildClickListener, MyTabActivity.IntentDispatcher{
	
	/**
	 * Badge that onResume shows when the SnsService reports unread hotspots.
	 */
	TextView messageCount;

	private SensorManager sensorManager;

	private Vibrator vibrator;

	private SharedPreferences preferences;

	DataSource dataSource;
	
	CityService cityService;
	
	private LayoutInflater inflater;

	private Button changeCityButton;

	private ViewGroup lastCityBox;

	DropdownPanel cityPanel;
	
	private ExpandableListView cityListView;

	private CityVisiblesActivity.CityListAdapter cityAdapter;

	/**
	 * All cities from CityService, used for grouping and, through cityNames, for search.
	 */
	private List cityList;

	/**
	 * Built lazily from cityList on the first non-blank search and reused afterwards.
	 */
	private List cityNames;
	
	private ShakeDetector shakeDetector = new ShakeDetector();

	private BroadcastReceiver messageReceiver = new MessageReceiver(this);

	/**
	 * provinceMap and provinceList hold the unfiltered grouping, restored whenever the search box
	 * becomes blank.
	 */
	private Map provinceMap;

	private List provinceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataSource = ((ZuocheApplication)getApplication()).getDataSource();
		cityService = (CityService)dataSource.getService(CityService.class);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		setContentView(R.layout.in_city);
		initTabViews();
		addTab(R.id.tabPlan, ShortSearchActivity.class.getSimpleName(), ShortSearchActivity.class);
		addTab(R.id.tabCourse, CourseSearchActivity.class.getSimpleName(), CourseSearchActivity.class);

		inflater = getLayoutInflater();
		initCitysView();
		cityPanel = new DropdownPanel(this, AppUtils.dipToPx(getResources().getDisplayMetrics(), 70));
		messageCount = (TextView)findViewById(R.id.tvMessageCount);
		registerReceiver(messageReceiver, new IntentFilter("received_message"));
		findViewById(R.id.btnMessage).setOnClickListener(this);
		
		preferences = getSharedPreferences("system_preferences", Context.MODE_PRIVATE);
		// Restores the tab index saved under tabIndexKey, or the first tab on a fresh start.
		int current = (null == savedInstanceState) ? 0: savedInstanceState.getInt(tabIndexKey, 0);
		showTab(current);
	}

	private void initCitysView(){
		lastCityBox = (ViewGroup)findViewById(R.id.boxLastCity);
		changeCityButton = (Button)findViewById(R.id.btnChangeCity);
		changeCityButton.setOnClickListener(this);
		String[] lastCitys = cityService.getLastCities();
		Place locateCity = cityService.getLocatedCity();
		// The most recent city is shown first. The switch prompt appears only when a visible
		// located city differs from that recent city.
		if (lastCitys.length > 0) {
			setCityText(lastCitys[0]);
			if (locateCity != null && locateCity.isVisible() && !locateCity.getName().equals(lastCitys[0])) {
				Setting setting = dataSource.getSetting("auto_change_city");
				// Prompts at most once per 24 hours (86,400,000 ms) after the setting last
				// changed; a missing setting always prompts.
				if (setting == null || System.currentTimeMillis() - setting.lastChangedAt.getTime() > 1000L * 3600 * 24) {
					showDialog(258);
				}
			}
		} else if (locateCity != null && locateCity.isVisible()) {
			setCityText(locateCity.getName());
			cityService.setCurrentCity(locateCity.getName());
		} else {
			// With no recent and no usable located city, Beijing becomes current, and dialog 257
			// offers to choose another city.
			String bjCityName = "北京";
			setCityText(bjCityName);
			cityService.setCurrentCity(bjCityName);
			showDialog(257);
		}
		EditText cityText = (EditText)findViewById(R.id.txtCity);
		cityText.addTextChangedListener(this);
		cityListView = (ExpandableListView)findViewById(R.id.lvCity);
		cityListView.setOnChildClickListener(this);
		cityAdapter = new CityVisiblesActivity.CityListAdapter(this);
		cityList = cityService.getCities();
		HashMap groupMap = new HashMap();
		List groups = new ArrayList();
		CityVisiblesActivity.groupCityByProvince(cityList, groupMap, groups);
		provinceMap = groupMap;
		provinceList = groups;

		cityAdapter.setData(groups, groupMap);
		cityListView.setAdapter(cityAdapter);
		refreshLastCity();
	}

	final void refreshLastCity(){
		String[] lastCitys = cityService.getLastCities();
		List citys = new ArrayList();
		// Removes duplicates while keeping the service's order, so the first occurrence of each
		// city wins.
		for(String c: lastCitys){
			if(!citys.contains(c)){
				citys.add(c);
			}
		}
		// The tag stores the list's string form, for example "[A, B]", so the box is rebuilt only
		// when the recent-city list actually changes.
		if(!citys.toString().equals(lastCityBox.getTag())){
			lastCityBox.removeAllViews();
			if(citys.size() > 0){
				lastCityBox.addView(inflater.inflate(R.layout.city_last_title, lastCityBox, false));
				TextView t;
				for(Object o: citys){
					t = (TextView)inflater.inflate(R.layout.city_last_item, lastCityBox, false);
					t.setOnClickListener(this);
					t.setText((String)o);
					lastCityBox.addView(t);					
				}
			}
			lastCityBox.setTag(citys.toString());
		}
	}

	final void setCityText(String city){
		String text = city;
		// Names longer than two characters break after the second character at 14dip, so "哈尔滨"
		// shows as "哈尔" over "滨". Shorter names use 18dip on one line.
		if(text.length() > 2){
			changeCityButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			text = new StringBuilder(text.substring(0, 2)).append("\n").append(text.substring(2)).toString();
		}else{
			changeCityButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		changeCityButton.setText(text);
	}

	@Override
	public void dispatchNewIntent(Intent intent){
		onNewIntent(intent);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		SnsService snsService = (SnsService)dataSource.getService(SnsService.class);
		if(snsService != null && snsService.countUnreadHotspots() > 0){
			messageCount.setVisibility(View.VISIBLE);
		}else{
			messageCount.setVisibility(View.GONE);
		}
		
		// Only the first accelerometer is registered, and only while this preference is true,
		// which is the default. onPause removes the listener.
		if(preferences.getBoolean("open_around", true)){
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors != null && sensors.size() > 0) {
				sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_UI);
			}
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (R.id.btnChangeCity == id) {
			if(cityPanel.isShowing()){
				cityPanel.hide();
			}else{
				cityPanel.show();				
			}
		}else if (R.id.btnLastCity == id) {
			// Recent-city entries carry the city name as their text, so the text is used directly
			// as the new current city.
			String city = ((TextView)view).getText().toString();
			setCityText(city);
			cityService.setCurrentCity(city);
			cityPanel.hide();
			refreshLastCity();
		}else if (R.id.btnMessage == id) {
			startActivity(new Intent(this, HotspotActivity.class));
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dlg;
		if(257 == dialogId){
			// The dialog builders use the parent activity as their context.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("确认城市");
			builder.setMessage("默认城市为 北京，是否切换为其他城市?");
			builder.setPositiveButton("是", new ChangeCityListener(this));
			builder.setNegativeButton("否", null);
			dlg = builder.create();
		}else if(258 == dialogId && cityService.getLocatedCity() != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			String city = cityService.getLocatedCity().getName();
			builder.setMessage("系统检测到你在 " + city + "，是否切换?");
			builder.setPositiveButton("是", new ConfirmChangeListener(this, city));
			builder.setNegativeButton("否", new CancelListener(this));
			dlg = builder.create();
		}else{
			dlg = super.onCreateDialog(dialogId);
		}
		return dlg;
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		String key = s.toString().trim();
		if(StringUtils.isBlank(key)){
			cityAdapter.setData(provinceList, provinceMap);
		}else{
			if(cityNames == null){
				cityNames = CityVisiblesActivity.genMapOfName(cityList);
			}
			// Whether or not anything matched, the adapter gets one group whose header describes
			// the result and whose children are the matches.
			List matched = CityVisiblesActivity.startsWithCity(key, cityNames);
			List groups;
			if(matched.size() > 0){
				groups = Collections.singletonList(new StringBuilder(key).append(" 匹配到的城市").toString());
			}else{
				groups = Collections.singletonList("找不到\"" + key + "\"的相关城市");
			}
			
			cityAdapter.setData(groups, Collections.singletonList(matched));
		}
		// Expands the first group after every data change so that results are visible without a
		// tap.
		cityListView.expandGroup(0);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
	{
		String city = cityAdapter.getChild(groupPosition, childPosition);
		setCityText(city);
		cityService.setCurrentCity(city);
		cityPanel.hide();
		refreshLastCity();
		return true;
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 is the AroundActivity started on a shake. On RESULT_OK the short-search
		// tab is selected and receives the returned intent. The detector is reset either way, so
		// shakes count again after a 2-second quiet period.
		if(1 == requestCode){
			if(RESULT_OK == resultCode){
				selectTab(ShortSearchActivity.class.getSimpleName());
				((IntentDispatcher)getCurrentActivity()).dispatchNewIntent(data);
			}
			shakeDetector.reset();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if(cityPanel.isShowing()){
			cityPanel.hide();
		}else{
			// Back closes the open city panel first; otherwise the parent activity handles back.
			getParent().onBackPressed();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(messageReceiver);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * 在短时间内累加超过阈值的加速度，累计值足够大时视为摇动了手机
	 */
	private final class ShakeDetector {

		/**
		 * timestamp marks the last strong reading, shakeCount sums strong readings that arrive
		 * close together, and quietUntil is the time before which all readings are ignored.
		 */
		private long timestamp;
		private int shakeCount;
		private long quietUntil;

		ShakeDetector(){
			quietUntil = System.currentTimeMillis() + 2000;
		}

		/**
		 * A reading counts only when some axis exceeds 14; its largest axis joins the sum if it
		 * comes within 200 ms of the previous strong reading, else the sum restarts. Example: 20,
		 * 18 and 15 arriving within 200 ms of each other give 20, 38 and 53, and 53 ≥ 45 triggers
		 * a shake and clears the sum.
		 */
		final boolean onRock(int x, int y, int z){
			boolean rocked = false;
			if(quietUntil > System.currentTimeMillis()){
				return rocked;
			}
			int factor = 14;
			if(x > factor || y > factor || z > factor){
				factor = Math.max(x, y);
				factor = Math.max(factor, z);
				if(timestamp + 200 > System.currentTimeMillis()){
					shakeCount += factor;
				}else{
					shakeCount = factor;
				}
				timestamp = System.currentTimeMillis();
				rocked = (shakeCount >= 45); 
				if(rocked){
					shakeCount = 0;											
				}
			}
			return rocked;
		}

		final void pause(){
			// With Long.MAX_VALUE no reading ever passes the quiet check until reset is called.
			quietUntil = Long.MAX_VALUE;
		}
		
		final void reset(){
			quietUntil = System.currentTimeMillis() + 2000;
		}


	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Readings are truncated to ints and made absolute, so the direction of motion is ignored.
		int dx = Math.abs((int)event.values[0]);
		int dy = Math.abs((int)event.values[1]);
		int dz = Math.abs((int)event.values[2]);
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && shakeDetector.onRock(dx, dy, dz)) {
			// Pausing before the launch stops repeated launches while AroundActivity is open. Its
			// result returns with request code 1 and is handled in dispatchActivityResult.
			shakeDetector.pause();
			vibrator.vibrate(500);
			getParent().startActivityForResult(new Intent(this, AroundActivity.class), 1);
		}
	}
}
