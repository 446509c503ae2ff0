/*
 * Finds the device's position, queries stations near it and lists them with straight-line
 * distances, with a toggle to a local HTML map page in a WebView. onCreate starts
 * SearchStationTask, which waits for a location fix, runs the query in the background, builds the
 * JSON of station positions and the footer text, and then calls initView to attach the adapter and
 * toggle button. A station picked in the list, or on the map through the JSUtils bridge, sets
 * selectedIndex and opens one of four numbered dialogs, chosen by whether the station has a sell
 * URL (getSpell) and an offer URL (getShortCode). The outer fields stations, selectedIndex,
 * location, json and walkPending are shared by the list, the dialogs and the bridge.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.GeoPoint;
import com.norsato.location.LocationFix;
import com.norsato.location.LocationCallback;
import com.norsato.location.LocationProvider;
import app.cache.core.CodecUtil;
import com.norsato.traffic.Course;
import com.norsato.traffic.Poi;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.route.PlaceInfo;
import com.norsato.ui.app.LoadingTask;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 站点查询
	 */
	private TrafficRepository stationQuery;

	/**
	 * 布局调用
	 */
	private LayoutInflater inflater;

	/**
	 * 站点列表
	 */
	ListView stationList;

	/**
	 * 站点集合
	 */
	List stations;

	/**
	 * 选中的站点索引
	 */
	int selectedIndex = -1;

	/**
	 * WebView组件
	 */
	WebView webView;

	/**
	 * 切换地图和列表按钮
	 */
	private ImageView btnChange;

	/**
	 * 存放在json中的站点数据
	 */
	private String json;
	
	/**
	 * 定位服务
	 */
	private LocationProvider locationService;
	
	/**
	 * 当前位置
	 */
	private LocationFix location;
	
	/**
	 * Created and registered together with the WebView in showWebView, so it stays null until the
	 * map is first shown.
	 */
	private JSUtils jsUtils;
	
	/**
	 * WebView是否发了onPause事件
	 */
	private boolean webViewPaused = false;
	
	/**
	 * 是否发了步行搜索事件
	 */
	private boolean walkPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched here because SearchStationTask uses it on its background thread, and the task is
		// started at the end of this method.
		stationQuery = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
		setContentView(R.layout.around_new);
		initHeader("我的附近", true);
		inflater = getLayoutInflater();
		stationList = (ListView) findViewById(R.id.lvStation);

		locationService = getZuocheApplication().getLocationProvider();
		// The adapter, item listener and toggle listener are set only in initView once the search
		// succeeds, so until then the list is empty and the toggle does nothing.
		new SearchStationTask().execute();
	}

	/**
	 * 初始化布局
	 */
	private void initView(List stations, String moreText, String cityUrl, LocationFix location) {
		// These become the shared list and origin that the adapter, the dialogs and the bridge's
		// searchWalk all read.
		this.stations = stations;
		this.location = location;

		// 列表下方可购票的提示信息
		if (!CodecUtil.isNullOrEmpty(moreText)) {
			TextView moreTextView = (TextView) inflater.inflate(R.layout.around_station_list_footer, stationList, false);
			moreTextView.setText(moreText);
			// The footer's data object is cityUrl, so onItemClick receives that String for the
			// footer row and passes it to gotoSell. It is added before setAdapter, which older
			// Android releases require for footer views.
			stationList.addFooterView(moreTextView, cityUrl, true);
		}

		stationList.setAdapter(new StationAdapter());
		stationList.setOnItemClickListener(this);

		// 切换视图按钮
		btnChange = (ImageView) findViewById(R.id.btnToggleView);
		btnChange.setOnClickListener(this);
	}

	/**
	 * Calls each bridge method once from Java before the page loads: with -10, true and "" as
	 * arguments, alertDialog, isGuide and showmsg do nothing, and the strings returned by
	 * getStations and searchWalk are not kept.
	 */
	public void prepareJsBridge(JSUtils jsBridge) {
		jsBridge.alertDialog(-10);
		jsBridge.getStations();
		jsBridge.searchWalk();
		jsBridge.isGuide(true);
		jsBridge.showmsg("");
	}
	
	/**
	 * Context.deleteDatabase removes the named WebView databases from the app's storage. Any
	 * exception is printed and ignored, so teardown in onDestroy carries on.
	 */
	public void clearWebViewCache(){
		try{
			deleteDatabase("webview.db");     
			deleteDatabase("webviewCache.db");     
		}catch (Exception e){     
			e.printStackTrace();     
		}     
	}
	
	/**
	 * 隐藏列表显示地图
	 */
	final void showWebView() {
		// The WebView is set up and the page loaded only on the first call. Later calls only swap
		// visibility, so the page and its JavaScript state persist between toggles.
		if (webView == null) {
			webView = (WebView) findViewById(R.id.webview);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAllowFileAccess(true);

			// Cached content is used whenever it exists, even if expired, and the network is used
			// only on a cache miss.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			settings.setDefaultTextEncodingName("GBK");

			settings.setDomStorageEnabled(true);
			settings.setDatabaseEnabled(true);

			jsUtils = new JSUtils(this);
			// The bridge object is built and prepared before addJavascriptInterface and loadUrl,
			// so it exists when the page first calls it.
			prepareJsBridge(jsUtils);
			// The local page around.html reaches this bridge under the name "norsato".
			webView.addJavascriptInterface( jsUtils, "norsato");
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl("file:///android_asset/html/around.html");
		}

		webView.setVisibility(View.VISIBLE);
		stationList.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is hidden at once, but destroy() is delayed by the platform's zoom-controls
		// timeout on a Timer thread. It is then run on the UI thread, because WebView methods must
		// be called there; the field is cleared in the same step.
		if (webView != null) {
			clearWebViewCache();
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			long frame = ViewConfiguration.getZoomControlsTimeout();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.destroy();
							webView = null;
						}
					});
				}
			},
					frame);
		}
		webViewPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				// WebView.onPause is looked up and invoked by reflection. Any failure is printed,
				// and because the flag is set only after a successful invoke, it then stays false.
				webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
				webViewPaused = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// WebView.onResume runs only if onPause actually paused it. The flag is cleared even
			// when the WebView is gone, so a later resume does not retry.
			if (webViewPaused) {
				if (webView != null) {
					webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
				}
				webViewPaused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (R.id.btnToggleView == v.getId()) {
			// The list's visibility decides the direction: a visible list means the map is hidden
			// and should be shown. walkPending is reset so that isGuide does not rerun a walk
			// search from an earlier selection.
			if (stationList.getVisibility() == View.VISIBLE) {
				walkPending = false;
				showWebView();
			} else {
				showListView();
			}

		}
	}

	/**
	 * 隐藏地图显示列表
	 */
	private void showListView() {
		// Runs only when the list is hidden, and only showWebView hides it, so webView is already
		// set here.
		webView.setVisibility(View.GONE);
		stationList.setVisibility(View.VISIBLE);

		btnChange.setImageResource(R.drawable.around_header_map);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The ListView wraps the adapter when a footer exists, so getItem returns a Station for
		// station rows and the cityUrl String for the footer. With no header views, position
		// equals the index into stations.
		Object selected = parent.getAdapter().getItem(position);
		if (selected instanceof Station) {
			selectedIndex = position;
			// 按是否可购票、是否有优惠购票选择对话框
			boolean s = false;// 优惠购票
			boolean m = false;// 卖票
			m = !CodecUtil.isNullOrEmpty(((Station) stations.get(selectedIndex)).getSpell());
			s = !CodecUtil.isNullOrEmpty(((Station) stations.get(selectedIndex)).getShortCode());
			// Dialog choice: sell URL and offer URL gives 4, offer URL only gives 3, sell URL only
			// gives 2, neither gives 1. For example, a station with a non-empty getSpell and an
			// empty getShortCode has m true and s false, so it opens dialog 2.
			if (m && s) {
				// showDialog builds each id's dialog once through onCreateDialog and reuses it.
				// The click listeners read selectedIndex at click time, so a reused dialog always
				// acts on the station picked most recently.
				showDialog(4);
			} else if (!m && s) {
				showDialog(3);
			} else if (m) {
				showDialog(2);
			} else {
				showDialog(1);
			}
		} else if (selected instanceof String) {
			gotoSell((String) selected);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Each branch needs a selection. Item 0 returns the station as the route start, item 1
		// runs a walk search on the map, and the later items depend on the dialog id.
		if (1 == id && -1 != selectedIndex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "由此出发", "步行至此", "途经线路" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent intent = new Intent();
						// The picked station is wrapped in a PlaceInfo and returned to the calling
						// activity under the key "start". This activity then finishes.
						PlaceInfo start = new PlaceInfo((Poi) stations.get(selectedIndex), false);
						intent.putExtra("start", start);
						setResult(RESULT_OK, intent);
						finish();
					} else if (1 == item) {
						// The map is created or brought to the front first, because searchWalk
						// calls loadUrl on webView and the result must be visible.
						if(webView == null || stationList.getVisibility() == View.VISIBLE){
							showWebView();
						}
						searchWalk();
					}
					else if (2 == item) {
						// Runs the station's getLines in the background and then shows a dialog
						// listing the lines.
						new LoadCourseTask().execute((Station)stations.get(selectedIndex));
					}
				}
			});
			builder.setIcon(R.drawable.ic_map_mark_station);
			builder.setTitle("请选择");
			dialog = builder.create();
		} else if (2 == id && -1 != selectedIndex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "由此出发", "步行至此", "手机购票" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent intent = new Intent();
						PlaceInfo start = new PlaceInfo((Poi) stations.get(selectedIndex), false);
						intent.putExtra("start", start);
						setResult(RESULT_OK, intent);
						finish();
					} else if (1 == item) {
						if(webView == null || stationList.getVisibility() == View.VISIBLE){
							showWebView();
						}
						searchWalk();
					}
					else if (2 == item) {
						// Opens the station's sell URL; dialogs 2 and 4 are shown only when
						// getSpell is non-empty.
						gotoSell(((Station) stations.get(selectedIndex)).getSpell());
					}
				}
			});
			builder.setIcon(R.drawable.ic_map_mark_ticket);
			builder.setTitle("请选择");
			dialog = builder.create();
		} else if (3 == id && -1 != selectedIndex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "由此出发", "步行至此", "下载线圈APP，购票更优惠" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent intent = new Intent();
						PlaceInfo start = new PlaceInfo((Poi) stations.get(selectedIndex), false);
						intent.putExtra("start", start);
						setResult(RESULT_OK, intent);
						finish();
					} else if (1 == item) {
						if(webView == null || stationList.getVisibility() == View.VISIBLE){
							showWebView();
						}
						searchWalk();
					}if (2 == item) {
						// Opens the offer URL; dialogs 3 and 4 are shown only when getShortCode is
						// non-empty.
						gotoXq(((Station) stations.get(selectedIndex)).getShortCode());
					}
				}
			});
			builder.setIcon(R.drawable.ic_map_mark_ticket);
			builder.setTitle("请选择");
			dialog = builder.create();
		} else if (4 == id && -1 != selectedIndex) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "由此出发", "步行至此", "手机购票", "下载线圈APP，购票更优惠" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						Intent intent = new Intent();
						PlaceInfo start = new PlaceInfo((Poi) stations.get(selectedIndex), false);
						intent.putExtra("start", start);
						setResult(RESULT_OK, intent);
						finish();
					} else if (1 == item) {
						if(webView == null || stationList.getVisibility() == View.VISIBLE){
							showWebView();
						}
						searchWalk();
					} else if (2 == item) {
						gotoSell(((Station) stations.get(selectedIndex)).getSpell());
					} else if (3 == item) {
						gotoXq(((Station) stations.get(selectedIndex)).getShortCode());
					}
				}
			});
			builder.setIcon(R.drawable.ic_map_mark_ticket);
			builder.setTitle("请选择");
			dialog = builder.create();
		} else {
			// Any other id, or a call made with no selection, is left to the base class.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	final void gotoXq(String xqUrl) {
		// Null or empty URLs are ignored. Any exception from parsing the URL or starting the
		// viewer, such as no app able to handle it, becomes a toast.
		if (!CodecUtil.isNullOrEmpty(xqUrl)) {
			try {
				Uri uri = Uri.parse(xqUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(AroundNewActivity.this, "找不到浏览器", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only dialogs 1 and 2 get the station title. Dialogs 3 and 4 keep the title set when they
		// were created.
		if (1 == id || 2 == id) {
			if (-1 != selectedIndex) {
				Station station = (Station) stations.get(selectedIndex);
				String sn = station.getPinyin();
				if (CodecUtil.isNullOrEmpty(sn)) {
					sn = station.getName();
				}

				// The index is one-based, to match the list row. For example, selectedIndex 0 with
				// an empty getPinyin and the name "A" gives the title "(1)A".
				dialog.setTitle("(" + (selectedIndex + 1) + ")" + sn);
			}
		}
		super.onPrepareDialog(id, dialog);
	}

	final void gotoSell(String sellUrl) {
		try {
			// There is no empty check here. Any exception from parsing or starting the activity is
			// reported with the same toast as gotoXq.
			Uri uri = Uri.parse(sellUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(AroundNewActivity.this, "找不到浏览器", Toast.LENGTH_LONG).show();
		}
	}
	
	final void searchWalk() {
		// The flag is set before the page's searchWalk function is evaluated, so isGuide can
		// repeat the search. webView must already exist, which every caller ensures through
		// showWebView.
		walkPending = true;
		webView.loadUrl("javascript:searchWalk()");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 传回来的
		if (1 == requestCode) {
			// For request code 1, an OK result and its data are passed straight back to this
			// activity's caller, and the activity closes.
			if (RESULT_OK == resultCode) {
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 站点列表适配器
	 */
	private class StationAdapter extends BaseAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Never zero once attached, because onSuccess finishes the activity on an empty result
			// before initView runs.
			return stations.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Station getItem(int position) {
			return (Station) stations.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled. A new row is inflated and its three TextViews are cached in a
			// Holder tag, and a reused row reads them back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.around_station_item, parent, false);
				holder = new Holder();
				holder.indexView = (TextView) convertView.findViewById(R.id.tvIndex);
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.distanceView = (TextView) convertView.findViewById(R.id.tvDistance);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Station item = getItem(position);
			holder.indexView.setText(String.valueOf(position + 1));

			String name = item.getPinyin();
			if (CodecUtil.isNullOrEmpty(name)) {
				name = item.getName();
			}
			// A row gets the offer suffix exactly when getShortCode is non-empty, which is the
			// same test that selects dialogs 3 and 4.
			holder.nameView.setText(name + (CodecUtil.isNullOrEmpty(item.getShortCode()) ? "" : " (购票优惠)"));

			// 计算当前位置距离站点的直线距离
			float[] resultLine = new float[1];
			// GeoPoint.create takes longitude first. Its fields are then passed to distanceBetween
			// in latitude, longitude order.
			GeoPoint start = GeoPoint.create(location.longitude, location.latitude);
			GeoPoint end = item.resolvePosition();
			// distanceBetween writes the distance in metres into resultLine[0], and the cast
			// truncates it. For example, 123.7 is shown as "123米".
			Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, resultLine);
			holder.distanceView.setText(((int) resultLine[0]) + "米");
			return convertView;
		}

	}

	/**
	 * 视图持有者
	 */
	private class Holder {

		/**
		 * 站点序号视图
		 */
		TextView indexView;

		/**
		 * 站点名称视图
		 */
		TextView nameView;

		/**
		 * 站点距离视图
		 */
		TextView distanceView;
	}

	/**
	 * 定位及查询站点
	 */
	private class SearchStationTask extends LoadingTask<Void, Boolean> implements LocationCallback{

		/**
		 * 最佳位置
		 */
		LocationFix lastLocation;
		
		/**
		 * Shadows the activity's list and is handed to initView, which stores it there.
		 */
		List stations;

		public SearchStationTask(){
			super(AroundNewActivity.this, "定位中...");
		}

		/* (non-Javadoc)
		 * @see com.norsato.ui.app.LoadingTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The listener is registered on the UI thread before doInBackground starts polling
			// lastLocation.
			locationService.addListener(this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			LocationFix bestLocation = null;
			LocationFix temp;
			// Polls once a second, for at most 20 seconds. It stops at the first fix with accuracy
			// of 200 or less, or at any fix at all when GPS is off. For example, fixes of 500 then
			// 150 at second 3 end the loop on its third pass. If no pass meets the test, the last
			// fix seen is used, which may be coarse.
			for (int i = 0; i < 20; i++) {
				SystemClock.sleep(1000);
				temp = lastLocation;
				bestLocation = temp;
				if (bestLocation != null) {
					if (bestLocation.accuracy <= 200 || !locationService.isGpsEnabled()) {
						break;
					}
				}
			}

			if (bestLocation != null) {
				// The progress update changes the loading message before the slow query runs. It
				// is false only when no fix arrived within the 20 seconds.
				publishProgress(true);
				stations = stationQuery.findByFilter(GeoPoint.fromLocation(bestLocation));
				if(stations != null)
					return true;
			} else {
				publishProgress(false);
			}
			
			return false;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Boolean... values) {
			// The first progress update marks the end of the location phase, so the listener is
			// removed in both branches. This is skipped, along with the UI work, if the activity
			// has already been destroyed.
			locationService.removeListener(this);
			if (AroundNewActivity.this.isDestroyed()) {
				return;
			}
			
			if(values[0]){
				progressDialog.setMessage("查询中...");
			}else{
				Toast.makeText(AroundNewActivity.this, "定位失败", Toast.LENGTH_LONG).show();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norsato.ui.app.LoadingTask#onSuccess()
		 */
		@Override
		protected void onSuccess() {
			// An empty result closes the activity after the toast. A null result has already
			// returned false from doInBackground.
			if(stations.size() == 0){
				Toast.makeText(AroundNewActivity.this, "附近找不到站点", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			StringBuilder moreText = new StringBuilder();
			boolean m = false;
			String v5SellUrl = null;
			JSONObject jsonObject;
			JSONArray jsonArray = new JSONArray();
			int i=0;
			
			// For each station, cansell and the footer text depend on a non-empty getSpell. The
			// first such URL becomes the footer's click target.
			for (Object object : stations) {
				Station station = (Station) object;
				m = false;
				if (!CodecUtil.isNullOrEmpty(station.getSpell())) {
					m = true;
					
					moreText.append(station.getName()).append("、");
					if(v5SellUrl == null){
						v5SellUrl = station.getSpell();
					}
				}
				
				jsonObject = new JSONObject();
				try {
					jsonObject.put("lng", station.resolvePosition().longitude);
					jsonObject.put("lat", station.resolvePosition().latitude);
					jsonObject.put("cansell", m);
					// i advances only after a successful put, so a station that throws
					// JSONException is skipped without leaving a gap. Each entry looks like
					// {"lng":…,"lat":…,"cansell":true}.
					jsonArray.put(i, jsonObject);
					i++; 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = jsonArray.toString();
			
			if (moreText.length() > 0) {
				// Drops the trailing separator. For example, stations A and B with sell URLs give
				// "A、B、", which becomes "A、B" before the suffix is added.
				moreText.setLength(moreText.length() - 1);
				moreText.append("可以手机购买车票了，马上尝试>>");
			}
			
			// Distances and the walk start use lastLocation, the most accurate fix the listener
			// kept, rather than the local value the polling loop used.
			initView(stations, moreText.toString(), v5SellUrl, lastLocation);
		}
		
		/* (non-Javadoc)
		 * @see com.norsato.ui.app.LoadingTask#onCannel()
		 */
		@Override
		protected void onCannel() {
			// The listener may still be registered if no progress update has run yet, so it is
			// removed before the activity closes.
			locationService.removeListener(this);
			onFail();
		}
		
		@Override
		protected void onFail() {
			finish();
		}

		/* (non-Javadoc)
		 * @see com.norsato.location.LocationListener#onLocationChanged(com.norsato.location.LocationFix)
		 */
		@Override
		public void onLocationChanged(LocationFix location) {
			// A smaller accuracy value means a better fix, and ties replace the old one. For
			// example, a fix of 80 replaces 120, but 150 does not.
			if(lastLocation == null || location.accuracy <= lastLocation.accuracy){
				lastLocation = location;
			}
		}
	}
	
	/**
	 * 显示线路列表对话框
	 */
	class LoadCourseTask extends LoadingTask<Station, Void> {
		List courses;

		public LoadCourseTask(){
			super(AroundNewActivity.this, "加载中...");
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norsato.ui.app.LoadingTask#doInBackground(java.lang
		 * .Object[])
		 */
		@Override
		protected Boolean doInBackground(Station... params) {
			// getLines runs off the UI thread; a null result is the failure case.
			courses = params[0].getLines();
			return courses != null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.norsato.ui.app.LoadingTask#onSuccess()
		 */
		@Override
		protected void onSuccess() {
			if (courses.size() > 0) {
				// A final local copy is made so the anonymous click listener can capture it.
				final List courses = this.courses;
				AlertDialog.Builder builder = new AlertDialog.Builder(AroundNewActivity.this);
				builder.setTitle("请选择线路");
				builder.setAdapter(new AwokeCourseActivity.CourseAdapter(AroundNewActivity.this, this.courses), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Course course = (Course) courses.get(which);
						// The clicked line's key is passed to CourseActivity as the "unite_id"
						// extra.
						startActivity(new Intent(AroundNewActivity.this, CourseActivity.class).putExtra("unite_id", course.getKey()));
					}
				});

				Dialog diag = builder.create();
				diag.setCancelable(true);
				diag.setCanceledOnTouchOutside(true);
				diag.setOwnerActivity(AroundNewActivity.this);
				diag.show();
			} else {
				Toast.makeText(AroundNewActivity.this, "找不到途径线路", Toast.LENGTH_LONG).show();
			}
			
		}
	}

	/**
	 * <p>
	 * Js调用
	 * </p>
	 *
	 */
	public class JSUtils {
		/**
		 * Used only for the toasts in showmsg.
		 */
		private Context context;

		public JSUtils(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * Created when JSUtils is built in showWebView on the UI thread, so posted work runs
		 * there. Bridge methods are called on a WebView thread, so they post UI work through this
		 * handler.
		 */
		private Handler handler = new Handler();
		
		//用于显示乘车方式窗口
		Runnable showDialogTask = new Runnable() {
			@Override
			public void run() {
				// Same dialog choice as onItemClick, for a station selected on the map page.
				boolean s = false;// 优惠购票
				boolean m = false;// 卖票
				m = !CodecUtil.isNullOrEmpty(((Station) stations.get(selectedIndex)).getSpell());
				s = !CodecUtil.isNullOrEmpty(((Station) stations.get(selectedIndex)).getShortCode());
				if (m && s) {
					showDialog(4);
				} else if (!m && s) {
					showDialog(3);
				} else if (m) {
					showDialog(2);
				} else {
					showDialog(1);
				}
			}
		};
		
		/**
		 * <p>
		 * 获取站点数据
		 * </p>
		 * 
		 * @return
		 */
		@android.webkit.JavascriptInterface
		public String getStations() {
			// Returns the JSON array built in onSuccess: one object per station with lng, lat and
			// cansell. It is null if the search has not finished.
			return json;
		}

		/**
		 * <p>
		 * 获取步行搜索参数
		 * </p>
		 * 
		 * @return
		 */
		@android.webkit.JavascriptInterface
		public String searchWalk(){
			// Returns {"start":{"lng","lat"},"dest":{"lng","lat"}}, from the current location to
			// the selected station, or null when nothing is selected. A JSONException is printed
			// and also yields null.
			String json = null;
			try {
				if(stations != null && stations.size() > 0 && selectedIndex >= 0){
					GeoPoint endpoint = ((Station) stations.get(selectedIndex)).resolvePosition();
					JSONObject startObject = new JSONObject();
					JSONObject endObject = new JSONObject();
					startObject.put("lng", location.longitude).put("lat", location.latitude);
					endObject.put("lng", endpoint.longitude).put("lat", endpoint.latitude);
					json = new JSONObject()
					.put("start",startObject)
					.put("dest", endObject)
					.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * <p>
		 * 弹出乘车方式窗口
		 * </p>
		 * 
		 * @param stationIndex
		 *            站点在集合中的索引
		 */
		@android.webkit.JavascriptInterface
		public void alertDialog(int stationIndex) {
			// -10 means no station. Any other value is stored as the selection and used as an
			// index into stations when the posted task runs.
			if(-10 != stationIndex){
				// 显示站点对话框
				selectedIndex = stationIndex;
				handler.post(showDialogTask);
			}
		}

		/**
		 * <p>
		 * 显示引导
		 * </p>
		 * 
		 * @param visible
		 *            引导是否可见
		 */
		@android.webkit.JavascriptInterface
		public void isGuide(boolean visible) {
			// When the page reports the guide hidden and a walk search is still pending, the
			// search is run again, on the UI thread through the handler, as alertDialog does.
			if( ! visible && walkPending){
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript: searchWalk();");
					}
				});
			}
		}

		/**
		 * <p>
		 * 显示提示信息
		 * </p>
		 * 
		 * @param msg
		 *            信息内容
		 */
		@android.webkit.JavascriptInterface
		public void showmsg(String msg) {
			// Null or empty messages are skipped, so the showmsg("") call in prepareJsBridge shows
			// nothing.
			if( ! CodecUtil.isNullOrEmpty(msg)){
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
