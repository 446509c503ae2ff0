/*
 * Keeps each link inside the same WebView by loading it there and returning true, so no other app
 * is asked to open it.
 */
package com.norsato.zuoche.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UserDetailWebClient extends WebViewClient
{
    UserDetailWebClient(final UserDetailMessageActivity activity){

    }
    //Web视图
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
