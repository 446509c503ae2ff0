/*
 * Asks the page in the WebView to go back by running its PageVo.back() JavaScript function.
 */
package com.norsato.zuoche.ui;

class PageBackTask implements Runnable {
    final BookingWebActivity activity;
    PageBackTask(BookingWebActivity a) {
        this.activity = a;
    }

    @Override
    public void run() {
        activity.webView.loadUrl("javascript:PageVo.back()");
    }
}
