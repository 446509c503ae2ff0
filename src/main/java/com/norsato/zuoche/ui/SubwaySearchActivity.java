/*
 * Shows a subway map page in a WebView set up with JavaScript, zoom and local caching. onCreate
 * configures the view and starts CityLoadTask, which fetches the metro city list off the UI thread
 * and reports through SubwayHandler: message 1 on success, 2 on failure. The city picker returns a
 * chosen city name, which is stored in selectedCity before message 3 is posted.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.norsato.R;
import com.norsato.ui.myview.RoundedBackground;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 地铁出行页 */
public class SubwaySearchActivity extends FragmentBaseActivity implements
		View.OnClickListener {
	WebView webView;
	private View backoffView;
	private View selectView;
	TextView selectCityText;
	private List subwayCities;
	TrafficRepository subwayService;
	String selectedCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.travel_subway_view);

		backoffView = this.findViewById(R.id.travel_subway_view_backoff);
		backoffView.setOnClickListener(this);
		selectView = this.findViewById(R.id.travel_subway_view_select);
		selectView.setOnClickListener(this);
		selectCityText = (TextView) findViewById(R.id.travel_subway_view_select_city);
		webView = (WebView) this.findViewById(R.id.travel_subway_view_webview);

		WebSettings webSettings = webView.getSettings();
		// 100 means 100 percent scale.
		webView.setInitialScale(100);
		//首先加载缓存
		webSettings.setCacheMode(1);
		//设置是否可以打开js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		//允许缩放
		webSettings.setSupportZoom(true);
		//是否显示zoom控制按钮
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		//设定支持viewport
		webSettings.setLoadWithOverviewMode(true);
		// For repeated setter calls on WebSettings, the last call wins; the cache mode ends up
		// LOAD_DEFAULT.
		webSettings.setUseWideViewPort(true);
		//检查缓存
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// GBK is used only for pages that declare no charset.
		webSettings.setDefaultTextEncodingName("GBK");
		//WEBview缓存
		webSettings.setDomStorageEnabled(true);
		//启用数据库
		webSettings.setDatabaseEnabled(true);

		//缓存数据的存储地址
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ "/webcache";
		// The database and the app cache share the webcache folder under the app's private files
		// directory.
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setAppCachePath(cacheDirPath);
		//开启缓存功能
		webSettings.setAppCacheEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// setDisplayZoomControls exists only from Honeycomb on, so older versions hide the zoom
		// buttons through reflection.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setZoomControlHide(webView);

		} else {
			webSettings.setDisplayZoomControls(false);
		}

		setTranslucentBackground(selectView);
		// The service is looked up by the Plannable key and cast; a different implementation would
		// throw ClassCastException.
		subwayService = (TrafficRepository) appContainer.getService(Plannable.class);

		new CityLoadTask(this).execute();
	}

	public void setZoomControlHide(View webView) {
		try {
			Class<?> classType = Class.forName("android.webkit.WebView");
			Method m = classType.getMethod("getZoomButtonsController");
			// Any reflection failure is printed and ignored, so the zoom buttons may stay visible.
			ZoomButtonsController zoomController = (ZoomButtonsController) m.invoke(webView, (Object[]) null);
			if (zoomController != null) {
				zoomController.getZoomControls().setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void setTranslucentBackground(View... views) {
		for (View view : views) {
			view.setBackgroundDrawable(new RoundedBackground("#283c4f", view,
					50, 50));
			// 140 out of 255 leaves the rounded background about 55 percent opaque.
			view.getBackground().setAlpha(140);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backoffView) {
			onBackPressed();
		} else if (v == selectView) {
			Intent selectCityIntent = new Intent(this,
					SubwaySelectCityActivity.class);
			// The picker receives the city name now on screen.
			selectCityIntent.putExtra("extra_value", selectCityText
					.getText().toString());
			// Request code 3 is matched in onActivityResult.
			startActivityForResult(selectCityIntent,3);
		}
	}

	private Handler handler = new SubwayHandler(this);

	@SuppressWarnings("rawtypes")
	final class CityLoadTask extends ProgressTask {
		List cities = new ArrayList();

		@Override
		protected final Object doInBackground(Object... params) {
			cities = accountService.getMetroCities();
			// Any non-null list, even an empty one, counts as success.
			return cities != null ? true : false;
		}

		public CityLoadTask(Activity activity) {
			super(activity);

		}

		@Override
		protected final void onSuccess() {
			// The list is stored before message 1 is sent, so the handler finds it set.
			subwayCities = cities;
			handler.sendEmptyMessage(1);
		}

		@Override
		protected final void onFailure() {
			handler.sendEmptyMessage(2);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 3
				&& resultCode == Activity.RESULT_OK) {
			// The chosen city comes back in the "object" extra.
			selectedCity = data.getStringExtra("object");
			handler.sendEmptyMessage(3);

		}

	}

}
