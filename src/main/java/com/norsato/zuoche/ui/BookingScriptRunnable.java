/*
 * Calls the page's callback function in the activity's WebView, with the stored text as its string
 * argument.
 */
package com.norsato.zuoche.ui;

class BookingScriptRunnable implements Runnable {
	
	final String script;
	final BookingWebActivity activity;
	
	BookingScriptRunnable(BookingWebActivity activity, String msg) {
		this.activity = activity;
		this.script=msg;
	}
	
	@Override
	public void run() {
		// With callback name cb and text ok, this loads javascript:cb("ok").
		activity.webView.loadUrl(new StringBuilder("javascript:").append(BookingWebActivity.getCallbackParam(activity)).append("(\"")
				.append(script)
				.append("\")").toString());
	}
}
