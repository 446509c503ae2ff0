package com.norsato.zuoche.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of the web site inside the about page's WebView and ends the header's loading
 * state when a page has loaded.
 */
class AboutNetWebViewClient extends WebViewClient {
    final MineAboutNetActivity activity;

    AboutNetWebViewClient(MineAboutNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.stopLoading();
        super.onPageFinished(view, url);
    }
}
