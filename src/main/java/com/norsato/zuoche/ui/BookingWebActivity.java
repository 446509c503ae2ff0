/*
 * Hosts a web booking page in a WebView and connects it to native login and payment. onCreate
 * configures the WebView, installs the JavaScript bridge and clients, and loads a start URL built
 * from the launch extras "webUrl" and "params", recording it in history. startPay parses a payment
 * URL's query into Option pairs kept in remoteParams, then hands the decoded data either to the
 * WeChat SDK or to a background Alipay task. finishPay drops the last history entry and posts a
 * BookingScriptRunnable carrying the result to the UI thread. Login is tracked through the
 * pendingBack and loginDone flags, which onActivityResult sets and onResume consumes in order.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.mobile.remote.Option;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.config.AppInfo;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.ContextHolder;
import app.cache.core.CodecUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class BookingWebActivity extends BaseActivity implements View.OnClickListener {
	// Request code that onActivityResult matches to recognise the answer from LoginActivity.
	private static final int REQUEST_LOGIN = 1;
	private String webUrl;
	private String params;
	private ContextHolder jsBridge;

	private View backButton2;
	WebView webView;
	ProgressBar progressBar;
	// When set, the next onResume clears it and calls webView.goBack once.
	boolean pendingBack;
	// Set by a login result that was not cancelled; onResume clears it, re-arms pendingBack and
	// reloads through LoadUrlTask.
	boolean loginDone;

	String alipayOrder;
	boolean payInProgress;
	// Option pairs from the URL last passed to startPay; getRefParam and getCallbackParam search
	// this list.
	List remoteParams;

	IWXAPI wxApi;
	// URLs loaded into the page: onCreate adds the start URL and finishPay removes the last entry.
	List history = new ArrayList();

	// The back button, the system back action and the WebView back key all route here, and
	// PageBackTask runs on the UI thread.
	private void exitPage() {
		runOnUiThread(new PageBackTask(this));
	}

	// pendingBack is set before LoadUrlTask is posted, so the next onResume also steps the WebView
	// back once.
	final void reloadAfterLogin() {
		pendingBack = true;
		runOnUiThread(new LoadUrlTask(this));
	}

	// Returns the value of the first "ref" option, or null if no option has that name.
	static String getRefParam(BookingWebActivity activity) {
		for (Option option : (List<Option>) activity.remoteParams) {
			if (option.name.equals("ref")) {
				return (String) option.value;
			}
		}
		return null;
	}

	// Returns "" when no payment URL has been parsed yet, but null when a list exists that has no
	// "callback" option.
	static String getCallbackParam(BookingWebActivity activity) {
		List params = activity.remoteParams;
		if (null == params)
			return "";

		for (Option option : (List<Option>) params) {
			if (option.name.equals("callback")) {
				return (String) option.value;
			}
		}
		return null;
	}

	// A normal signed-in user gets an immediate reload; anyone else is sent to LoginActivity for a
	// result, with loginDone cleared so only a fresh successful login triggers the reload.
	static void checkLogin(BookingWebActivity activity) {
		if (activity.isNormalUser()) {
			activity.reloadAfterLogin();
		} else {
			activity.pendingBack = true;
			activity.loginDone = false;
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra(AppInfo.EXTRA_FOR_RESULT, true);
			activity.startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	final List parseParams(String url) {
		if (CodecUtil.isNullOrEmpty(url))
			return Collections.emptyList();
		else {
			int i = url.indexOf("jspx?");
			if (-1 != i) {
				// Five is the length of "jspx?", so the substring starts just after the question
				// mark.
				i += 5;
				url = url.substring(i);
			}

			String split[] = url.split("&");
			List parsed = new ArrayList(split.length);
			for (String seg : split) {
				// For "d=x=y" only "x" is kept as the value. "k" gives an empty value, and a bare
				// "=" splits to an empty array and is skipped.
				String pair[] = seg.split("=");
				if (0 == pair.length)
					continue;

				String key = pair[0];
				String value = pair.length > 1 ? pair[1] : "";
				Option pvod = new Option(key, value);
				parsed.add(pvod);
			}

			return parsed;
		}
	}

	Handler handler = new BookingMessageHandler(this);

	protected void loadPage(String page) {
		setupHeader(page, true);
	}

	protected void loadDefaultPage() {
		setupHeader("", true);
	}

	@Override
	protected void onActivityResult(int requestId, int resultId, Intent data) {
		// LoginActivity answers RESULT_OK with no intent, so no data is required here.
		int pageId = requestId;
		// Any result other than RESULT_CANCELED counts as a successful login.
		if (REQUEST_LOGIN == pageId && RESULT_CANCELED != resultId) {
			loginDone = true;
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton2) {
			exitPage();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_web);
		initData();

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		backButton2 = findViewById(R.id.btnBackOff);
		backButton2.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.booking_webview);
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setAppCacheEnabled(true);
		settings.setDefaultTextEncodingName("GBK");
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// The database and the application cache share one "webcache" folder under the app's
		// internal files directory.
		String dbPath = getFilesDir().getAbsolutePath() + "/webcache";
		settings.setDatabasePath(dbPath);
		settings.setAppCachePath(dbPath);

		int sdkVersion = Build.VERSION.SDK_INT;
		settings.setDisplayZoomControls(false);

		loadDefaultPage();
		initWebView();

		// A WebView holds only one chrome client, so this replaces the BookingChromeClient that
		// initWebView set, and the progress client is the one in effect.
		webView.setWebChromeClient(new BookingProgressChromeClient(this));
		String finalUrl = webUrl + CodecUtil.toString(params);
		history.add(finalUrl);
		// The second argument passes extra HTTP request headers for this load.
		webView.loadUrl(finalUrl, appComponent.getParams());
	}

	public void initData() {
		Intent intent = getIntent();
		webUrl = intent.getStringExtra("webUrl");
		params = intent.getStringExtra("params");

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	public void initWebView() {
		webView.setWebChromeClient(new BookingChromeClient(this));
		jsBridge = new ContextHolder(this);
		// Page scripts reach jsBridge through the global name "bookingJs".
		webView.addJavascriptInterface(jsBridge, "bookingJs");
		webView.setWebViewClient(new BookingWebViewClient(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}

		// The pending goBack runs before the login check; a completed login then re-arms
		// pendingBack, so the step back happens on the following resume.
		if (pendingBack) {
			pendingBack = false;
			webView.goBack();
		}

		if (loginDone) {
			loginDone = false;
			pendingBack = true;
			runOnUiThread(new LoadUrlTask(this));
		}
	}

	// Takes the channel from "cn" and the payload from "d"; if a name repeats, the last occurrence
	// wins. The payload is URL-decoded and then dispatched by channel, and an unrecognised channel
	// only shows a toast.
	static void startPay(BookingWebActivity activity, String url) {
		activity.remoteParams = activity.parseParams(url);
		if (activity.remoteParams.isEmpty()) {
			activity.showToast("支付参数不完整");
		} else {
			String data = "";
			String channel = "";
			for (Option option : (List<Option>) activity.remoteParams) {
				if (option.name.equals("cn")) {
					channel = (String) option.value;
					continue;
				}
				if (option.name.equals("d")) {
					data = (String) option.value;
				}
			}

			try {
				// If decoding fails, the still-encoded text is used as is.
				data = AppUtils.decode(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (AppInfo.PAY_WEIXIN.equalsIgnoreCase(channel)) {
				// 微信版本过低时不支持支付
				if (activity.wxApi.getWXAppSupportAPI() < 570425345) {
					activity.showToast("当前微信版本不支持微信支付，请更新微信后再试！");
					activity.payInProgress = false;
				} else {
					// Registers for "pay_result" broadcasts only once per activity, and the flag
					// stops a second registration.
					if (!activity.receiverRegistered2) {
						activity.registerReceiver(activity.payResultReceiver, new IntentFilter("pay_result"));
						activity.receiverRegistered2 = true;
					}
					try {
						// The payload must be a JSON object holding all seven string keys; if any
						// key is missing, a JSONException is thrown and the catch branch ends the
						// payment.
						JSONObject json = new JSONObject(data);
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						if (!activity.wxApi.sendReq(req)) {
							activity.showToast("调起微信失败");
						}
					} catch (JSONException e) {
						ZuocheApplication.LOG.error("请求支付失败，json数据出错" + e.getMessage());
						activity.showToast("支付参数错误，请求支付失败");
						activity.payInProgress = false;
					}
				}
			} else if (AppInfo.PAY_ALIPAY.equalsIgnoreCase(channel)) {
				// The order is stored before the thread starts, so AlipayTask can read it from
				// alipayOrder.
				activity.alipayOrder = data;
				new Thread(activity.alipayTask).start();
			} else {
				activity.showToast("不支持的支付方式");
				activity.payInProgress = false;
			}
		}
	}

	static void finishPay(BookingWebActivity activity, String result) {
		List history = activity.history;
		// Expects at least one entry in history; onCreate always adds the start URL.
		history.remove(history.size() - 1);
		activity.runOnUiThread(new BookingScriptRunnable(activity, result));
		activity.payInProgress = false;
	}

	// Guards the one-time registration of payResultReceiver in startPay.
	boolean receiverRegistered2 = false;
	BroadcastReceiver payResultReceiver = new PaymentResultReceiver(this);
	Runnable alipayTask = new AlipayTask(this);
	boolean refreshPending;
}
