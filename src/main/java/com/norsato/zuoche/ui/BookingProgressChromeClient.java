/*
 * Mirrors page load progress into BookingWebActivity's progress bar: hidden at 100, otherwise made
 * visible if hidden and set to the current value.
 */
package com.norsato.zuoche.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BookingProgressChromeClient extends WebChromeClient {
    final BookingWebActivity activity;

    BookingProgressChromeClient(BookingWebActivity b) {
        super();
        activity = b;
    }

    public void onProgressChanged(WebView view, int progress) {
        // At 100 the bar is hidden; a later lower value, such as 10 for the next page, shows it
        // again.
        if (progress == 100) {
            activity.progressBar.setVisibility(WebView.INVISIBLE);
        } else {
            if (WebView.INVISIBLE == activity.progressBar.getVisibility()) {
                activity.progressBar.setVisibility(WebView.VISIBLE);
            }
            activity.progressBar.setProgress(progress);
        }
        super.onProgressChanged(view, progress);
    }
}
