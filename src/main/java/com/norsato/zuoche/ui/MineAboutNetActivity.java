/*
 * Shows the product website in a WebView with JavaScript, DOM storage, a database and the app
 * cache enabled. Pinch zoom is allowed but the on-screen zoom buttons are hidden, and pages decode
 * as GBK by default. From Honeycomb on, the buttons are hidden through a setting; on older
 * versions setZoomControlHide reaches the WebView's zoom controller by reflection.
 */
package com.norsato.zuoche.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.norsato.R;

import java.lang.reflect.Method;

/**
 * 官网介绍页面
 * 
 */
public class MineAboutNetActivity extends FragmentBaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_zuoche_net);
		setHeaderTitle("示例官网");
		webView = (WebView) findViewById(R.id.about_zuoche_web);
		WebSettings webSettings = webView.getSettings();
		// 设置
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 是否支持JS
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setLoadWithOverviewMode(true);
		// 大概图
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("GBK");
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// One directory under the app's private files folder serves as both the database path and
		// the app cache path.
		String appCachePath = getFilesDir().getAbsolutePath() + "/" + "webcache";
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);
		webView.setScrollBarStyle(0);
		// setDisplayZoomControls exists only from Honeycomb on, so earlier versions take the
		// reflection path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {
			setZoomControlHide(webView);
		}

		// 加载展示页面
		webView.loadUrl("http://www.transit.example");
		WebViewClient client = new AboutNetWebViewClient(this);
		webView.setWebViewClient(client);

	}

	// 隐藏控制面板
	public void setZoomControlHide(View v) {
		// Reflection is used because getZoomButtonsController is not in the public SDK; any
		// failure, such as the method being absent, is printed and the controls stay as they were.
		try {
			Class<?> webView_Class = Class.forName("android.webkit.WebView");
			Method webView_method;

			webView_method = webView_Class.getMethod("getZoomButtonsController");
			ZoomButtonsController zoomController = (ZoomButtonsController) webView_method.invoke(v);
			zoomController.getZoomControls().setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
