/*
 * Lets the user pick a map location in a WebView page loaded from the app's assets, then returns
 * it to the caller as an activity result. onCreate reads an optional starting point from the
 * intent into data, lng and lat. It then configures the WebView and registers JSUtils so the page
 * can call into it. The page reports each chosen point through backData, which fills location. The
 * OK button then starts address parsing, and the page answers with reserveParseAddressSuccess or
 * reserveParseAddressFail, which close the progress dialog; success packs the point and address
 * into the result intent and finishes.
 */
package com.norsato.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.AccuratePoint;
import com.norsato.geo.GeoPoint;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPoiMapNewActivity extends com.norsato.ui.BaseActivity implements OnClickListener {
	private Button btnOk;
	private String poiName;//poi名称
	private ProgressDialog progressDialog; //地址解析进度框

	private JSUtils jsUtils;
	WebView webView;
	/**
	 * Last point reported by the page through backData; onClick starts parsing only when it is
	 * non-null, and the success callback reads it to build the result.
	 */
	private GeoPoint location;
	 /**
	  * Starting coordinates from the intent, read by getOriginalPoi; they stay 0 when neither
	  * intent source supplied a point.
	  */
	 private double lng;
	 private double lat;
	 /**
	  * Raw "lng,lat" text of the starting point; it is non-null exactly when one of the two intent
	  * sources supplied a point.
	  */
	 private String data;
	 private String[] content;
	 /**
	  * Set when onPause has paused the WebView, so onResume only resumes a WebView that it paused.
	  */
	 private boolean paused;
	 
	private void initViews(){
		webView = ((WebView)findViewById(R.id.webview));
		btnOk = ((Button)findViewById(R.id.btnOk));   
		btnOk.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int flag = getIntent().getIntExtra("flag", 0);
		GeoPoint nowGeo = null;
		// Only flag 2 reads a GeoPoint under the unite_id key; the string under the same key is
		// checked first below, so this point is used only when that string is null.
		if(flag != 1 && flag == 2){
			nowGeo = (GeoPoint)getIntent().getSerializableExtra("unite_id");
		}
		String unite_id = getIntent().getStringExtra("unite_id");
		poiName = getIntent().getStringExtra("poi_name");
		setContentView(R.layout.commonpoipap_new);
		initHeader("选择地点",true);
		initViews();
		// A string extra such as "116.4,39.9" splits into lng 116.4 and lat 39.9; index 0 is
		// always taken as longitude.
		if(unite_id != null){
			data = unite_id;
			content = data.split(",");
			lng = Double.valueOf(content[0]);
			lat = Double.valueOf(content[1]);
		}else if(nowGeo != null){	//查看原地址的情况
			data = nowGeo.longitude+","+nowGeo.latitude;
			lng = Double.valueOf(nowGeo.longitude);
			lat = Double.valueOf(nowGeo.latitude);
		}
		// 键盘遮挡
		hideSoftInput();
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
		// The page reaches the annotated methods through the name norsato, for example
		// norsato.getOriginalPoi().
		webView.addJavascriptInterface(jsUtils, "norsato");
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl("file:///android_asset/html/seletecommonpoi.html");
	}

	// 预先调用一遍供js使用的方法
	private void exposeToJs(JSUtils jsUtils){
		// Each call runs once on the UI thread before the page loads. reserveParseAddress shows
		// the dialog and reserveParseAddressFail(false) closes it without a toast, so the success
		// call finds no dialog showing and does nothing. It also leaves progressDialog non-null,
		// which both callbacks dereference without a check.
		jsUtils.getOriginalPoi();
		jsUtils.showmsg("");
		jsUtils.reserveParseAddress();
		jsUtils.reserveParseAddressFail(false);
		jsUtils.reserveParseAddressSuccess("", "", "");
		jsUtils.backData("");
	}
	
	
	
	/**
	 * 使用webview 和js交互的对象
	 */
	public class JSUtils {
		private Context context;

		public JSUtils(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public String getOriginalPoi() {
			JSONObject json = null;
			if(data != null && poiName != null){		//设置原先地图显示的数据
				json = new JSONObject();
				GeoPoint p =AccuratePoint.convertForward(new AccuratePoint(lng,lat,9999));
				try {
					json.put("lat", p.latitude);
					json.put("lng", p.longitude);
					json.put("address", poiName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return json.toString();
			}
			return null;
		}

		@android.webkit.JavascriptInterface
		public void showmsg(String msg) {
			if (!"".equals(msg))
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Lacks the JavascriptInterface annotation, so on platforms that require it the page
		 * cannot call it. onClick drives it instead, and it in turn calls the page's
		 * reserveParseAddress function.
		 */
		public void  reserveParseAddress(){
			progressDialog = new ProgressDialog(CommonPoiMapNewActivity.this);
			progressDialog.setMessage("地址解析中…");
			// Once the user cancels, isShowing is false, so the page's later success or fail
			// callback is ignored.
			progressDialog.setCancelable(true); // 可点击退出
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			webView.loadUrl("javascript:reserveParseAddress()");
		}

		@android.webkit.JavascriptInterface
		public void  reserveParseAddressFail(boolean flag){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
				if(flag){
					showmsg("地址解析失败");
				}
			}
		}
		
		@android.webkit.JavascriptInterface
		public void  reserveParseAddressSuccess(String adr,String city,String poiName){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
				Intent intent = new Intent();
				// Uses location as last set by backData, which onClick required to be non-null
				// before starting the parse.
				intent.putExtra("object", new AccuratePoint(location.getLongitude(), location.getLatitude(),9999));
				intent.putExtra("caption", adr);
				intent.putExtra("city", city);
				intent.putExtra("poi_name", poiName);
				setResult(RESULT_OK,intent);
				finish();
			}
		}

		@android.webkit.JavascriptInterface
		public void backData(String data){
			location = GeoPoint.fromString(data);
		}
	}

	public void onClick(View v) {
		if (v == btnOk && location!=null) {
			jsUtils.reserveParseAddress();
		} else {
			jsUtils.showmsg("请先选择一个地图地址");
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
	protected void onResume() {
		super.onResume();
		try {
			if(paused){
				if(webView != null){
					// WebView.onResume is looked up by name and invoked reflectively; a failure is
					// only printed and leaves paused true.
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
				// paused is set only after the reflective pause succeeds, so onResume skips the
				// resume when the pause failed.
				Method pause = webView.getClass().getMethod("onPause");
				pause.invoke(webView, (Object[])null);
				paused = true;
			}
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
			// webView is destroyed after the zoom-controls timeout, from the Timer through the UI
			// thread, and set to null there. It stays non-null for that interval after onDestroy.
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
}
