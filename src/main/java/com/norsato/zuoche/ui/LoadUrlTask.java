package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;

import java.io.UnsupportedEncodingException;

class LoadUrlTask implements Runnable {

    final BookingWebActivity activity;

    LoadUrlTask(BookingWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The booking URL is URL-encoded before it is appended to the prefix. If encoding throws,
        // no page is loaded.
        try {
            String encodeUrl = AppUtils.encode(BookingWebActivity.getRefParam(activity));
            // WebView calls belong on its UI thread, so this task must run there.
            activity.webView.loadUrl(activity.appComponent.getSiteUrl()+encodeUrl, activity.appComponent.getParams());
        } catch (UnsupportedEncodingException e) {
        }
    }
}
