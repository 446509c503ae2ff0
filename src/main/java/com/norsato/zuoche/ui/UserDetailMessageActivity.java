/*
 * Shows a message's linked web page in a WebView. onCreate sets the WebView up for JavaScript,
 * pinch zoom without on-screen buttons, wide-viewport layout, DOM storage and no cached content.
 * It installs UserDetailWebClient and loads the URL from the "extra_value" extra, which
 * UserMessageActivity fills with a message's link. setZoomControlHide is a separate helper that
 * hides zoom buttons through reflection; onCreate does not call it.
 */
package com.norsato.zuoche.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.lang.reflect.Method;

import app.cache.core.CodecUtil;

public class UserDetailMessageActivity extends BaseActivity {
    private WebView webView;
    private String url;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detailmsg_view);
        setupHeader("用户消息", true);
        webView = (WebView) findViewById(R.id.user_msg_view_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so pages are fetched from the network and not from
        // the cache.
        webSettings.setCacheMode(2);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        // GBK applies only to pages that do not declare their own text encoding.
        webSettings.setDefaultTextEncodingName("GBK");// 设置网页编码
        // setDisplayZoomControls exists only from HONEYCOMB on. Older devices skip the call and
        // keep the built-in zoom buttons visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
        }
        webSettings.setDomStorageEnabled(true); // 打开 DOM storage API 功能
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格

        webView.setWebViewClient(new UserDetailWebClient(this));

        // If the extra is null or empty, nothing is loaded and the WebView stays blank.
        url = getIntent().getStringExtra("extra_value");
        if (!CodecUtil.isNullOrEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    /* 通过反射获取缩放控制器 */

    public void setZoomControlHide(View view) {
        try {
            // The method is looked up by name at run time. If the lookup, the call or the cast
            // fails, the catch prints the trace and the controls are left as they were.
            @SuppressWarnings("rawtypes") Class classType = Class.forName("android.webkit.WebView");
            @SuppressWarnings("unchecked") Method method = classType.getMethod("getZoomButtonsController");
            // The view passed in must be a WebView; invoking the method on any other object throws
            // and ends up in the catch below.
            ZoomButtonsController zoom = (ZoomButtonsController) method.invoke(view);// 调用获得缩放控制器
            zoom.getZoomControls().setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
