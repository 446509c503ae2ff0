/*
 * Screen for choosing one end of a route, either the start or the destination, picked from a place
 * search, input tips, stored search history, favourites or the current location. routeParam.flag
 * decides which end is being edited: when true the chosen place becomes routeParam.from and result
 * code 111 is set, otherwise it becomes routeParam.to with code 113. Each choice is wrapped in a
 * PoiInfo, returned in the "searchParam" extra, and copied into the matching stored SearchMode
 * when one exists. The activity then either finishes or opens PlanListActivity, depending on the
 * coordinates of both ends and the launching "source" extra.
 */
package com.norsato.zuoche.ui;

import geo.GeoPoint;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norsato.R;
import com.norsato.service.LocationService;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.zuoche.dialog.CommonPlaceDialog;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.adapter.AmapTipAdapter;
import com.norsato.zuoche.ui.adapter.PoiItemAdapter;
import com.norsato.zuoche.ui.adapter.SearchHistoryAdapter;
import com.norsato.zuoche.ui.adapter.SearchTipAdapter;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.PoiMark;
import com.norsato.zuoche.ui.model.PoiRange;

import geo.Place;
import location.LocationListener;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;
import com.norsato.util.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, View.OnTouchListener {

	// Last known position from the system manager; the "my position" button turns it into a place,
	// and refuses when it reports itself invalid.
	Place currentLocation;
	String defaultCity;
	String cityName;
	View historyView;
	// Start and destination pair passed in as "startDestParam"; it is updated in place when a
	// place is picked and forwarded to the plan list.
	PoiRange routeParam;
	// Favourites dialog from the most recent comment-button press; it is kept so that a place
	// returned with request code 17 can be added to it, and so it can be dismissed before a new
	// one is built.
	CommonPlaceDialog poiDialog;
	// Worker thread and its runnable are created together in onResume only while searchThread is
	// null, and both references are cleared in onPause, so each resume starts a fresh worker.
	Thread searchThread;
	InputTipsWorker searchTask;
	boolean paused = false;
	boolean destroyed2 = false;
	
	private ImageView backButton6;
	private TextView clearHistoryButton;
	private TextView searchButton;
	private ListView historyList;
	private View headerView5; //顶端
	private View positionView;
	private View commentButton;
	private View selectCityView;
	
	private TextView cityText;
	
	/**引导view**/
	private View newFirstView;
	
	LocationListener locationListener = new SearchLocationListener(this);

	ServiceConnection locationConnection = new SearchServiceConnection(this);
	
	ListView matchList;
	View matchView; //匹配界面
	View normalView; //正常界面(配合 匹配界面)
	View noFoundView; //无匹配结果界面
	ClearEditText searchEdit;//搜索输入框
	SearchHistoryAdapter searchModeAdapter;
	SearchTipAdapter historyAdapter;
	private PoiItemAdapter poiAdapter;
	
	// Set when a place search is sent and cleared in onPoiSearched, so a second search cannot
	// start until the first one answers.
	private boolean searching = false;
	private AmapTipAdapter tipAdapter;
	
	// Refuses to plan when both ends have equal points, showing a toast and leaving this screen
	// open; otherwise it hands routeParam to PlanListActivity and closes this screen.
	final void openPlanList() {
		if(routeParam.from.getPoint().equals(routeParam.to.getPoint())){
			this.showToast("出发地和目的地相同了");
			return;
		}else{
			Intent intent = new Intent(this, PlanListActivity.class);
			intent.putExtra("startDestParam", routeParam);
			startActivity(intent);
			finish();
			exitAnimation();
		}
	}

	final void startSearch() {
		hideViews(normalView);
		// The match view is shown before the key is checked, so an empty key still switches views
		// and only shakes the input box.
		showViews(matchView);
		//显示搜索爱列表
		String myCityName = !CodecUtil.isNullOrEmpty(cityName) ? cityName : defaultCity;
		// Searches in the user-selected city, falling back to the last located city when none was
		// chosen.
		String searchKey = AppUtils.toText(searchEdit.getEditableText());
		if(CodecUtil.isNullOrEmpty(searchKey)){
			this.searchEdit.shake();
			return;
		}
		// While an earlier search is still waiting for its answer, this request is dropped rather
		// than queued.
		if(searching) return; //如果正在加载数据的中，则退出
		this.searching = true;
		//搜索条件
        PoiSearch.Query query = new PoiSearch.Query(searchKey, "", myCityName);
        // Only the first page of up to 30 results is requested; the answer arrives later in
        // onPoiSearched.
        query.setPageSize(30);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 17 carries a Poi serialised as JSON in "extra_value", which is added to the open
		// favourites dialog; code 18 is the city chosen in CitySelectActivity.
		if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
			final String key = data.getStringExtra("extra_value");
			final Poi item = (Poi) CacheKeyUtils.fromJson(this.appComponent, Poi.class, key);
			if (this.poiDialog != null) {
				this.poiDialog.addItem(PoiMark.create(item, 2));
			}
		} else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
			cityName = data.getStringExtra("extra_value");
			cityText.setText(cityName);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == backButton6) {
			this.onBackPressed();
		} else if (view == newFirstView) {
			//隐藏
			this.hideViews(this.newFirstView);
			Animation alpha = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.fade_out);
			this.newFirstView.startAnimation(alpha);
		} else if (view == searchButton) {
			startSearch();
		} else if (view == clearHistoryButton) {
			final AlertDialogHelper dialog = new AlertDialogHelper(this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("您要清除历史数据吗？");
			dialog.setListener(new SearchRefreshListener(this));
		} else if (view == positionView) {
			// An invalid location yields a toast and no result, so the caller's route stays
			// unchanged.
			if(currentLocation.isInvalid()){
				this.showToast("定位失败，请稍候再试");
				return;
			}
			// The current location's text form becomes the point string, and the city is the last
			// located city rather than the selected one.
			final PoiInfo item = new PoiInfo(currentLocation.toString(), currentLocation.name, currentLocation.address, defaultCity);
			Intent intent = new Intent();
			intent.putExtra("searchParam", item);
			if (routeParam.flag) {
				this.setResult(111, intent);
				routeParam.from = item;
			} else {
				this.setResult(113, intent);
				routeParam.to = item;
			}
			// The history entry keyed by this end and the full address is overwritten with the new
			// values and saved; when none exists, nothing is stored.
			final SearchMode sm = ((TrafficRepository) trafficService).getSearchMode(routeParam.flag, item.getFullAddress());
			if (sm != null) {
				sm.setName(item.getName());
				sm.setAddress(item.getAddress());
				sm.setPoint(item.getPoint());
				sm.setCity(item.getCity());
				sm.refresh();
				sm.flush();
			}
			// Finishes when either end already has coordinates or when the screen was not opened
			// from TravelFragment. For example, opened from TravelFragment with neither end
			// reporting coordinates, the plan list opens instead.
			if (routeParam.from.hasCoordinates() || routeParam.to.hasCoordinates() || !TravelFragment.class.getName().equals(this.getIntent().getStringExtra("source"))) {
				finish();
				exitAnimation();
			} else {
				openPlanList();
			}
		} else if (view == commentButton) {
			// Opens the home/company task after a 200 ms delay on a separate timer, while the
			// dialog below is built at once.
			final Timer timer = new Timer();
			timer.schedule(new SearchHomeCompanyOpenTask(this), 200);
			// Favourites are sorted with PoiComparator, null entries are skipped, and each becomes
			// a mark of kind 2.
			final List<Poi> css = ((TrafficRepository) trafficService).listFavPois(-1);
			final List<PoiMark> b4In = new ArrayList<PoiMark>();
			if (!StringUtils.isEmpty(css)) {
				Collections.sort(css, new PoiComparator(this));
				for (final Poi item : css) {
					if (item == null) continue;
					b4In.add(PoiMark.create(item, 2));
				}
			}
			// A kind-1 mark with no place is always appended last, so the list is never empty even
			// with no favourites.
			b4In.add(PoiMark.create(null, 1));
			// Any dialog from an earlier press is dismissed before the reference is replaced.
			if (this.poiDialog != null) {
				this.poiDialog.dismissDialog();
			}
			this.poiDialog = new CommonPlaceDialog(this, b4In);
			this.poiDialog.setCancelable(true);
			this.poiDialog.listener = new PoiSelectCallback(this);
		} else if (view == selectCityView) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			intent.putExtra("extra_value", false);
			startActivityForResult(intent, 18);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		Intent serviceIntent = new Intent(this, LocationService.class);
		this.bindService(serviceIntent, locationConnection, BIND_AUTO_CREATE);
		// With no route parameter the method returns before any view is looked up; the location
		// service is already bound, so onDestroy still unbinds it.
		routeParam = (PoiRange) this.getIntent().getSerializableExtra("startDestParam");
		if (routeParam == null) {
			this.showToast("参数出错");
			return;
		}
		// Location and city are read once here; later fixes do not refresh these fields in the
		// code shown.
		currentLocation = ((CityVisibility)systemManager).getLastLocationPosition();
		defaultCity = ((CityVisibility)systemManager).getLastLocationCity();
		matchList = (ListView) this.findViewById(R.id.lv_match);
		matchView = this.findViewById(R.id.v_match);
		normalView = this.findViewById(R.id.v_normal);
		backButton6 = (ImageView) this.findViewById(R.id.btnSearchBackOff);
		headerView5 = this.findViewById(R.id.tvSearchHeaderview);
		searchButton = (TextView) this.findViewById(R.id.tv_SearchheadRight);
		historyList = (ListView) this.findViewById(R.id.search_start_view_history_list);
		clearHistoryButton = (TextView) this.findViewById(R.id.search_start_view_history_clear);
		searchEdit = (ClearEditText) this.findViewById(R.id.include_search_content);
		positionView = this.findViewById(R.id.search_view_position);
		commentButton = this.findViewById(R.id.search_view_comment);
		noFoundView = this.findViewById(R.id.search_nofound_view);
		cityText = (TextView)this.findViewById(R.id.tv_select_city);
		newFirstView = this.findViewById(R.id.travel_newfirst);
		historyView = this.findViewById(R.id.search_history_view);
		selectCityView = this.findViewById(R.id.v_select_city);
		this.searchEdit.setHint("输入城市名加地名 如：广州万达");
		this.searchEdit.loadClearDrawable();
		newFirstView.setOnClickListener(this);
		historyList.setOnItemClickListener(this);
		matchList.setOnItemClickListener(this);
		this.selectCityView.setOnClickListener(this);
		final View[] buttons = {
			backButton6, searchButton, clearHistoryButton, positionView, commentButton
		};
		for (View button : buttons) {
			button.setOnClickListener(this);
		}
		//按键监听
		final SearchKeyListener searchKeyListener = new SearchKeyListener(this); //搜索框监听
		this.searchEdit.setOnKeyListener(searchKeyListener);
		//选起点时用目的地的城市，选目的地时用起点的城市，为空则显示定位城市
		this.cityName = routeParam.flag ? routeParam.to.getCity() : routeParam.from.getCity();
		// When picking the start, the destination's city is used, and the reverse; for example, a
		// destination in Guangzhou makes Guangzhou the search city while the start is being
		// chosen. An empty city falls back to the located one.
		String city = CodecUtil.isNullOrEmpty(cityName) ? defaultCity : cityName;
		cityText.setText(city);
		// themeColor must be a string Color.parseColor accepts, or this line throws.
		headerView5.setBackgroundColor(Color.parseColor(themeColor));
		cityText.setTextColor(Color.parseColor(themeColor));
		
		// Touching the match list hides the keyboard through onTouch.
		matchList.setOnTouchListener(this);
		this.poiAdapter = new PoiItemAdapter(this);
		this.tipAdapter = new AmapTipAdapter(this);
		searchModeAdapter = new SearchHistoryAdapter(this);
		historyAdapter = new SearchTipAdapter(this);
		historyList.setAdapter(searchModeAdapter);
		//这里基于历史数据，查找搜索匹配信息
		final List<SearchMode> hhs = ((TrafficRepository) trafficService).listSearchModes(routeParam.flag);
		// Only history for the end being edited is listed; with none, the history block is hidden.
		if (!StringUtils.isEmpty(hhs)) {
			this.showViews(historyView);
			searchModeAdapter.setData(hhs);
		} else {
			this.hideViews(historyView);
		}

		// 判断是否显示新手引导
		if (this.preferences.getBoolean("search_newfirst", true)) {
			//显示
			this.showViews(this.newFirstView);
			// The flag is written as false as soon as the guide is shown, so it appears once per
			// installation unless the preference is cleared.
			this.preferences.edit().putBoolean("search_newfirst", false).commit();
			Animation alpha = AnimationUtils.loadAnimation(SearchActivity.this,
					R.anim.fade_in);
			this.newFirstView.startAnimation(alpha);
		} else {
			//隐藏
			this.hideViews(this.newFirstView);
		}

		// The existing name of the end being edited pre-fills the box, with the cursor at its end.
		String name = routeParam.flag ? routeParam.from.getName() : routeParam.to.getName();
		this.searchEdit.showKeyboard();
		
		if (!CodecUtil.isNullOrEmpty(name)) {
			this.searchEdit.setText(name);
			this.searchEdit.setSelection(name.length());
		}
		// The text watcher is attached after the pre-fill, so setting the initial text does not
		// reach it.
		this.searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

	@Override
	protected void onDestroy() {
		// Marks the activity as gone and drops the worker references before the location listener
		// is removed and the service unbound.
		destroyed2 = true;
		if (destroyed2 || paused) {
			searchThread = null;
			searchTask = null;
		}
		// The listener is removed only when the service is ready and connected, and the ready flag
		// is cleared so it is not removed twice.
		if (locationReady) {
			if (locationService != null) {
				locationService.removeListener(locationListener);
				locationReady = false;
			}
		}
		if (locationConnection != null) {
			this.unbindService(locationConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The runtime type of the item at this position picks the branch: matchList holds either
		// POI results or input tips, and historyList holds SearchMode entries. Each branch then
		// reads the item again from its own typed adapter at the same position.
		Object item = parent.getAdapter().getItem(position);
		
		if(item instanceof PoiItem){
			// Results without coordinates are ignored, leaving the screen as it is.
			final PoiItem ds = (PoiItem) poiAdapter.getItem(position);
			LatLonPoint latLonPoint = ds.getLatLonPoint();
			if(latLonPoint == null){
				return;
			}
			double latitude = latLonPoint.getLatitude(); //纬度
			double longitude = latLonPoint.getLongitude(); //经度
			// Place takes longitude before latitude, the reverse of the order read above.
			Place place = new Place(longitude, latitude, 9998);
			
			String name = ds.getTitle();
			String address = ds.getSnippet();
			String city = ds.getCityName();
			final PoiInfo poiInfo = new PoiInfo(place.toString(), name, address, city);
			Intent intent = new Intent();
			intent.putExtra("searchParam", poiInfo);
			if (routeParam.flag) {
				this.setResult(111, intent);
				routeParam.from = poiInfo;
			} else {
				this.setResult(113, intent);
				routeParam.to = poiInfo;
			}
			// Same history update as for the current-location button, keyed by the end being
			// edited and the full address.
			final SearchMode sm = ((TrafficRepository) trafficService).getSearchMode(routeParam.flag, poiInfo.getFullAddress());
			if (sm != null) {
				sm.setName(poiInfo.getName());
				sm.setAddress(poiInfo.getAddress());
				sm.setPoint(poiInfo.getPoint());
				sm.setCity(poiInfo.getCity());
				sm.refresh();
				sm.flush();
			}
			// Same finish-or-plan rule as for the current-location button.
			if (routeParam.from.hasCoordinates() || routeParam.to.hasCoordinates() || !TravelFragment.class.getName().equals(this.getIntent().getStringExtra("source"))) {
				finish();
				exitAnimation();
			} else {
				openPlanList();
			}
		}else if (item instanceof SearchMode) {
			// A history entry already holds a point string, so it is used directly, and no stored
			// entry is rewritten in this branch.
			final SearchMode mode = (SearchMode) searchModeAdapter.getItem(position);
			final String point = mode.getPoint();
			final String name = mode.getName();
			final String city = mode.getCity();
			final String address = mode.getAddress();
			final PoiInfo poiInfo = new PoiInfo(point, name, address, city);
			Intent intent = new Intent();
			intent.putExtra("searchParam", poiInfo);
			if (routeParam.flag) {
				this.setResult(111, intent);
				routeParam.from = poiInfo;
			} else {
				this.setResult(113, intent);
				routeParam.to = poiInfo;
			}
			if (routeParam.from.hasCoordinates() || routeParam.to.hasCoordinates() || !TravelFragment.class.getName().equals(this.getIntent().getStringExtra("source"))) {
				finish();
				exitAnimation();
			} else {
				openPlanList();
			}
		} else if (item instanceof Tip) {
			// Tips without coordinates are ignored.
			final Tip ds = (Tip) tipAdapter.getItem(position);
			LatLonPoint lp = ds.getPoint();
			if(lp == null) return;
			double latitude = lp.getLatitude();
			double longitude = lp.getLongitude();
			String name = ds.getName();
			// The tip's own city is not used; the selected city, or else the located one, is
			// recorded instead.
			String city = CodecUtil.isNullOrEmpty(cityName)? defaultCity : cityName;
			String address = ds.getAddress();
			Place p = new Place(longitude, latitude, 9998);
			final PoiInfo poiInfo = new PoiInfo(p.toString(), name, address, city);
			Intent intent = new Intent();
			intent.putExtra("searchParam", poiInfo);
			if (routeParam.flag) {
				this.setResult(111, intent);
				routeParam.from = poiInfo;
			} else {
				this.setResult(113, intent);
				routeParam.to = poiInfo;
			}
			final SearchMode sm = ((TrafficRepository) trafficService).getSearchMode(routeParam.flag, poiInfo.getFullAddress());
			if (sm != null) {
				sm.setName(poiInfo.getName());
				sm.setAddress(poiInfo.getAddress());
				sm.setPoint(poiInfo.getPoint());
				sm.setCity(poiInfo.getCity());
				sm.refresh();
				sm.flush();
			}
			if (routeParam.from.hasCoordinates() || routeParam.to.hasCoordinates() || !TravelFragment.class.getName().equals(this.getIntent().getStringExtra("source"))) {
				finish();
				exitAnimation();
			} else {
				openPlanList();
			}
		} else if (item instanceof Poi) {
			// The Poi's point is converted to text with GeoPoint.format before it is wrapped.
			final Poi ds = (Poi) historyAdapter.getItem(position);
			String point = GeoPoint.format(ds.getPoint());
			final PoiInfo poiInfo = new PoiInfo(point, ds.getName(), ds.getAddress(), ds.getCity());
			Intent intent = new Intent();
			intent.putExtra("searchParam", poiInfo);
			if (routeParam.flag) {
				this.setResult(111, intent);
				routeParam.from = poiInfo;
			} else {
				this.setResult(113, intent);
				routeParam.to = poiInfo;
			}
			final SearchMode sm = ((TrafficRepository) trafficService).getSearchMode(routeParam.flag, poiInfo.getFullAddress());
			if (sm != null) {
				sm.setName(poiInfo.getName());
				sm.setAddress(poiInfo.getAddress());
				sm.setPoint(poiInfo.getPoint());
				sm.setCity(poiInfo.getCity());
				sm.refresh();
				sm.flush();
			}
			if (routeParam.from.hasCoordinates() || routeParam.to.hasCoordinates() || !TravelFragment.class.getName().equals(this.getIntent().getStringExtra("source"))) {
				finish();
				exitAnimation();
			} else {
				openPlanList();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Clearing the worker references lets onResume create a new worker thread.
		if (destroyed2 || paused) {
			searchThread = null;
			searchTask = null;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {//成功回调
		// Cleared first so a later search is allowed whether this one succeeded or failed.
		searching = false;
		// Results are shown only for code 1000 with a non-null result and query and at least one
		// item; every other case falls through and shows the no-result view.
		if(rCode == 1000){  //成功
			if(result != null){
				if(result.getQuery() != null){
					ArrayList<PoiItem> poiItems = result.getPois();
					if(!StringUtils.isEmpty(poiItems)){
						this.showViews(matchList);
						this.hideViews(noFoundView);
						poiAdapter.setData(poiItems);
						matchList.setAdapter(poiAdapter);
						return; //成功展示
					}
				}
			}
		}
		// Reached on any failure path above.
		this.hideViews(matchList);
		this.showViews(noFoundView);
	}
	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!BaseActivity.isNetworkAvailable(this)){
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
		paused = false;
		// A new worker starts only when no thread reference is held, which is the case on the
		// first resume and after each pause.
		if (searchThread == null) {
			searchTask = new InputTipsWorker(this);
			searchThread = new Thread(searchTask);
			searchThread.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Asks for the soft keyboard on the search box every time the activity becomes visible.
		final InputMethodManager inputMethodManager = ((InputMethodManager)searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		inputMethodManager.showSoftInput(searchEdit, 0);
	}


	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//触摸列表时隐藏键盘
		try{
			// The hide is posted to the UI thread, and any error thrown while posting is ignored.
			this.runOnUiThread(new HideKeyboardRunnable2(this));
		}catch(Throwable tt){
			
		}
		// Returning false leaves the touch to the list, so scrolling and item clicks still work.
		return false;
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Successful non-empty tips replace the list adapter with the tip adapter, so later clicks
		// take the Tip branch of onItemClick; a successful empty answer shows the no-result view.
		if(rCode == 1000){
			if(!StringUtils.isEmpty(tipList)){
				this.showViews(matchList);
				this.hideViews(noFoundView);
				tipAdapter.setData(tipList);
				matchList.setAdapter(tipAdapter);
				return; //成功展示
			}
			this.hideViews(matchList);
			this.showViews(noFoundView);
		}
	}

}
