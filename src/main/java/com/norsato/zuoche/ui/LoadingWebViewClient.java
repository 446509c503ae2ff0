/*
 * Keeps all link navigation inside the same web view and shows the loading dialog while each page
 * loads. The dialog closes when the page finishes. The task passed to the constructor is not kept.
 */
package com.norsato.zuoche.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsato.ui.myview.LoadingDialog;

class LoadingWebViewClient extends WebViewClient {
    LoadingWebViewClient(SubwaySearchTask task,LoadingDialog dialog){
        this.dialog=dialog;
    }
    final LoadingDialog dialog;
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // The URL is loaded here and true is returned, so navigation stays in this view instead of
      // going to another app.
      view.loadUrl(url);
      return true;
  }
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
      dialog.show();
      super.onPageStarted(view, url, favicon);
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
	  dialog.close();
      super.onPageFinished(view, url);
  }
}
