package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.fqa.FqaConstants;

import java.io.UnsupportedEncodingException;

class LoadUrlTask implements Runnable {

    final BookingWebActivity activity;

    LoadUrlTask(BookingWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The booking URL is URL-encoded before it is appended to the prefix, the site's web login
        // (LOGIN_PATH), which goes on to it. If encoding throws, no page is loaded.
        try {
            String encodeUrl = AppUtils.encode(BookingWebActivity.getRefParam(activity));
            // WebView calls belong on its UI thread, so this task must run there.
            activity.webView.loadUrl(activity.appComponent.getSiteUrl() + "/" + FqaConstants.LOGIN_PATH + "?ref=" + encodeUrl, activity.appComponent.getParams());
        } catch (UnsupportedEncodingException e) {
        }
    }
}
