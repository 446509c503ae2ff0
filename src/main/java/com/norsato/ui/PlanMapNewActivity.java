/*
 * Shows a walking route between two points of a traffic plan in a WebView page loaded from the
 * app's assets. onCreate loads the TrafficPlan by the id in the intent and starts LoadTask.
 * LoadTask picks the leg given by the index extra and resolves its two end positions in the
 * background. On success, the positions are stored in startPoint and endPoint before showmap
 * creates the WebView, so the page's getPoints call can read them. On failure, a toast is shown
 * and the activity finishes.
 */
package com.norsato.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import app.value.QualifiedName;
import com.norsato.geo.GeoPoint;
import com.norsato.traffic.Poi;
import com.norsato.traffic.TrafficPlan;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanMapNewActivity extends com.norsato.ui.BaseActivity {
	
	private TrafficPlan trafficPlan;
	private GeoPoint startPoint;
	private GeoPoint endPoint;
	/**
	 * Leg to show, taken from the index extra; -1, the default, means the whole trip from the
	 * plan's origin to its destination.
	 */
	private int selectedIndex;

	private JSUtils jsUtils;
	WebView webView;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_map_new);
		initHeader("步行地图",true);
		QualifiedName unite_id = (QualifiedName)getIntent().getSerializableExtra("unite_id");
		trafficPlan = (TrafficPlan)getDataSource().getEntityById(unite_id);
		selectedIndex = getIntent().getIntExtra("index", -1);
		
		// Positions are resolved in the background, and the WebView is set up only after that
		// succeeds.
		new LoadTask().execute(new Void[0]);
	}

	private void showmap() {
		// The WebView is configured and the page loaded only on the first call; later calls just
		// make it visible again and hide the notice view.
		if(webView == null){
		     webView = (WebView)findViewById(R.id.webview);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAllowFileAccess(true); // 设置允许访问文件数据
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			settings.setDefaultTextEncodingName("GBK");
	        settings.setDomStorageEnabled(true);
	        settings.setDatabaseEnabled(true);
			this.jsUtils = new JSUtils(this);
			exposeToJs( jsUtils);
			webView.addJavascriptInterface(jsUtils, "norsato");
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl("file:///android_asset/html/guide.html");
		}
		webView.setVisibility(View.VISIBLE);
		findViewById(R.id.notice).setVisibility(View.GONE);
	}
	// 预先调用一遍供js使用的方法
	private void exposeToJs(JSUtils jsUtils){
		// startPoint and endPoint are already set by onSuccess at this point, so getPoints builds
		// the route JSON here; the returned values are discarded.
		jsUtils.getPoints();
		jsUtils.showmsg("");
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(paused){
				if(webView != null){
					// The WebView is resumed by reflection only after onPause paused it; a failure
					// is printed and leaves paused true.
					Method resume = webView.getClass().getMethod("onResume");
					resume.invoke(webView, (Object[])null);
				}
				paused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if(webView != null){
				Method pause = webView.getClass().getMethod("onPause");
				// paused is set only when the reflective pause succeeded.
				pause.invoke(webView, (Object[])null);
				paused = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// 清空webview缓存
	public void clearWebViewCache(){
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			clearWebViewCache();
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			// The view is hidden at once, while the real destroy waits for the zoom-controls
			// timeout and then runs on the UI thread through the Timer.
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			Timer timer = new Timer();
			TimerTask t = new TimerTask() {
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
			};
			timer.schedule(t, timeout);
		}
		paused = false;
	}
	
	public class JSUtils {
		private Context context;
		public JSUtils(Context context) {
			this.context = context;
		}
		
		@android.webkit.JavascriptInterface
		public void showmsg(String msg) {
			if (!CodecUtil.isNullOrEmpty(msg))
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

		@android.webkit.JavascriptInterface
		public String getPoints(){
			String poi = null;
			if(startPoint != null && endPoint != null){
				JSONArray jsonArray = new JSONArray();
				try {
					JSONObject s = new JSONObject();
					JSONObject e = new JSONObject();
					s.put("lng", startPoint.longitude).put("lat", startPoint.latitude);
					e.put("lng", endPoint.longitude).put("lat", endPoint.latitude);
					poi = new JSONObject().put("start",s).put("dest", e).toString();
				} catch (JSONException e) {
					e.printStackTrace();
					poi = jsonArray.toString();
				}
			}
			return poi;
		}
	}

	
	private class LoadTask extends com.norsato.ui.app.LoadingTask<Void, Void> {
		
		/**
		 * End points resolved in doInBackground and handed to the activity in onSuccess.
		 */
		GeoPoint s;
		GeoPoint e;

		public LoadTask() {
			super(PlanMapNewActivity.this, "加载中");
		}
	
		protected Boolean doInBackground(Void... params) {
			final long st = System.currentTimeMillis();
			boolean f = false;
			final List<Poi> list = trafficPlan.getStations();
			// Maps the index to a pair of pois. pi is decremented only when the third branch is
			// tested, so the last index is (size + 2) / 2 - 1. With 4 pois, index 0 is start to
			// p0, 1 is p1 to p2, and 2 is p3 to end. Other indexes use p(2i-1) and p(2i). -1, or any
			// index when there are no pois, is start to end.
			int pi = (list.size() + 2) / 2;
			Poi nnn = null;
			Poi ppp = null;
			if(-1 == selectedIndex || list.isEmpty()){
				nnn = trafficPlan.getFrom();
				ppp = trafficPlan.getTo();
			}else if(selectedIndex == 0){
				nnn = trafficPlan.getFrom();
				ppp = list.get(0);
			}else if(--pi == selectedIndex){
				nnn = list.get(list.size() - 1);
				ppp = trafficPlan.getTo();
			}else{
				nnn = list.get(( selectedIndex * 2 - 1));
				ppp = list.get((selectedIndex * 2));
			}
			// Both pois must exist and resolve to positions that are in bounds; otherwise the task
			// reports failure.
			if(nnn != null && ppp != null){
				s = nnn.resolvePosition();
				e = ppp.resolvePosition();
				if(s != null && !s.isOutOfBounds() && e != null && !e.isOutOfBounds()){
					f = true;
				}
			}
			// A failure found in under a second is held back by a further full second. For
			// example, failing after 300 ms returns after about 1300 ms, while failing after 1500
			// ms returns at once.
			if(!f){
				final long tt = System.currentTimeMillis() - st;
				if (tt < 1000) {
					SystemClock.sleep(1000);
				}
			}
			return f;
		}
	
		@Override
		protected void onSuccess() {
			// Set before showmap so the page's getPoints sees them; an exception from showmap is
			// routed to onFail, which closes the activity.
			startPoint = s;
			endPoint = e;
			try {
				showmap();
			} catch (Exception e) {
				onFail();
			}
		}
	
		@Override
		protected void onFail() {
			Toast.makeText(PlanMapNewActivity.this, "加载失败", Toast.LENGTH_LONG).show();
			// onCannel finishes the activity, so a failed load always leaves this screen.
			onCannel();
		}
	
		@Override
		protected void onCannel() {
			finish();
		}
	}
}
