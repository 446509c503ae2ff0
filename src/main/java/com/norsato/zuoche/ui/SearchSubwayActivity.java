/*
 * Subway map screen shown in a WebView. onCreate wires the back and city-select clicks and
 * configures the WebView: cache mode chosen by connectivity, JavaScript, zoom, wide viewport, DOM
 * storage, database and app cache. It then runs loadMap, which chooses a city like the search
 * screens and starts SubwaySearchTask. A city picked in SubwaySelectCityActivity (request 3)
 * builds a map URL with the encoded city name and loads it, using a web client that holds a
 * loading dialog.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.norsato.R;
import com.norsato.ui.myview.LoadingDialog;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.BaseActivity;

import com.norsato.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;

/**
 * 地铁查询
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class SearchSubwayActivity extends BaseActivity implements View.OnClickListener {

	/** 返回 */
	private View backButton;

	/** 城市提示 */
	TextView cityTitle;
	/** 选择城市 */
	private View selectCityView;

	WebView webView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 3, the subway city picker, is handled.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			String city = data.getStringExtra("extra_value");
			cityTitle.setText(city);

			String url = "";
			try {
				// URLEncoder form-encodes the city as UTF-8, so a space becomes "+". UTF-8 is
				// always supported, so the catch never runs in practice, but if it did url would
				// stay "".
				url = "http://maps.example/touch/map.jspx?src=http://maps.example/genernalimage.jspx?name=" + URLEncoder.encode(city, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The dialog is handed to the web client created on the next lines instead of being
			// used here.
			final LoadingDialog dialog = new LoadingDialog(SearchSubwayActivity.this, "请稍后", true, R.drawable.loading, null);
			webView.loadUrl(url);
			webView.setWebViewClient(new SearchSubwayWebViewClient(this, dialog));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == selectCityView) {
			Intent intent = new Intent(this, SubwaySelectCityActivity.class);
			// The current title is sent so the picker knows the city now shown.
			intent.putExtra("extra_value", cityTitle.getText().toString());
			startActivityForResult(intent, 3);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_subway_view);

		backButton = findViewById(R.id.travel_subway_view_backoff);
		backButton.setOnClickListener(this);

		selectCityView = findViewById(R.id.travel_subway_view_select);
		selectCityView.setOnClickListener(this);

		cityTitle = (TextView) findViewById(R.id.travel_subway_view_select_city);
		webView = (WebView) findViewById(R.id.travel_subway_view_webview);
		WebSettings webSettings = webView.getSettings();
		webView.setInitialScale(100);

		// Offline, cached pages are used and the network only for misses. Online, the default
		// cache rules apply.
		if (!isNetworkAvailable(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 必须设置为true才能载入JS
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setUseWideViewPort(true);
		// 支持内容重新布局
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 提高渲染的优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// 默认文本编码
		webSettings.setDefaultTextEncodingName("GBK");

		// 设置是否支持对在DOM storage中的API的使用
		webSettings.setDomStorageEnabled(true);

		// 设置数据库是否可用作数据存储
		webSettings.setDatabaseEnabled(true);

		// App cache files go under the app's private files directory in "webcache".
		webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + "/webcache");
		// 设置是否启用应用缓存API
		webSettings.setAppCacheEnabled(true);

		// 滚动条覆盖在内容上
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		int sdkVersion = Build.VERSION.SDK_INT;
		// Pinch zoom stays on (built-in zoom was enabled above), but the on-screen zoom buttons
		// are hidden.
		webSettings.setDisplayZoomControls(false);
		// Runs last, after all WebView settings are in place.
		loadMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	// 加载地图
	private void loadMap() {
		// 加载城市信息
		String city = null;
		// No stored time or a time from another day selects the last located city. A time from
		// today selects the user's chosen city.
		Date date = ((TrafficRepository) trafficService).getBusStationTime();
		if (date == null) {
			city = ((CityVisibility) systemManager).getLastLocationCity();
		} else if (DateUtils.isSameDay(date, new Date())) {
			// 当前时间以选择的城市为准
			city = ((CityVisibility) systemManager).getCurrentSelectCity();
		} else {
			// 不是同一天，当前城市用的是定位
			city = ((CityVisibility) systemManager).getLastLocationCity();
		}

		SubwaySearchTask task = new SubwaySearchTask(this, this, city);
		// The task gets its city through the constructor, so it is passed no arguments.
		task.execute(new String[0]);
	}

	public void setZoomControlHide(View webView) {
		try {
			Method method = Class.forName("android.webkit.WebView").getMethod("getZoomButtonsController");
			Object controller = method.invoke(webView);
			if (controller instanceof ZoomButtonsController) {
				((ZoomButtonsController) controller).getZoomControls().setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
