/*
 * Keeps navigation inside the WebView and shows the loading dialog from the start of each page
 * until it finishes.
 */
package com.norsato.zuoche.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsato.ui.myview.LoadingDialog;

class SearchSubwayWebViewClient extends WebViewClient {
	final LoadingDialog progressDialog;
	SearchSubwayWebViewClient(SearchSubwayActivity activity,LoadingDialog progressDialog){
		this.progressDialog=progressDialog;
	}
	
	/**
         * 在当前 WebView 中打开点击的链接
         */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String Url) {
			// Returning true marks the URL as handled by this client, so only this loadUrl call
			// navigates.
			view.loadUrl(Url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			this.progressDialog.dismiss();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			this.progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}
}
