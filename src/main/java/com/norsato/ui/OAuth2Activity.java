/*
 * Runs an OAuth2 sign-in for one of three providers, picked by the intent's "option" extra, and
 * stores the resulting tokens in the session's OAuth2User. onCreate either requests a token
 * refresh directly or loads the provider's authorize page in the WebView. PageLoadClient watches
 * each finished page for the redirect address and hands it to onCallback, which asks the provider
 * for a token-request URL. AccessTokenTask posts to that URL off the UI thread, and
 * onReceiveAccessToken lets the provider parse and save the reply before the activity finishes.
 * Every network address passes through sns first, and the single progress dialog is shared by both
 * web clients and the cancel listener.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.OAuth2User;
import com.norsato.mobile.remote.HttpClientFactory;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Activity extends BaseActivity implements DialogInterface.OnCancelListener {

	private WebView webView;
	private ProgressDialog progressDialog;
	private OAuth2User oauth2User;
	/**
	 * Strategy for the chosen provider, set once in onCreate; it supplies every URL and parses
	 * every token reply.
	 */
	private OAuthProvider refesher;
	/**
	 * 1, 2 or 3 as read from the "option" extra; it is sent back in the result intent so the
	 * caller knows which account was authorized.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth2);
		webView = (WebView) findViewById(R.id.web);
		webView.setWebViewClient(new PageLoadClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		progressDialog.setTitle("加载中");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// A missing extra counts as 1, the SinaProvider case.
		type = getIntent().getIntExtra("option", 1);
		if (1 == type) {
			refesher = new OAuthProvider.SinaProvider();
			oauth2User = userSession.getOAuth2User("sina");
		} else if (2 == type) {
			refesher = new OAuthProvider.TencentProvider();
			oauth2User = userSession.getOAuth2User("tencent");
		} else if (3 == type) {
			refesher = new OAuthProvider.RenrenProvider();
			oauth2User = userSession.getOAuth2User("renren");
		}
		// refresh an expired token while the session is still valid, otherwise authorize again
		if (oauth2User.isAccessTokenExpired() && !oauth2User.isRefreshTokenExpired()) {
			String url = refesher.getRefreshTokenUrl(oauth2User.getRefreshToken());
			requestAccessToken(url);
		} else {
			webView.loadUrl(sns(this, refesher.getAuthorizeUrl()));
		}
	}

	/**
	 * The address of an outside sign-in or share service: the one the code names, or, when the
	 * setting snsUrl (system property, else zuoche.properties key) is set, the same host and path
	 * under it, e.g. http://127.0.0.1:8080/api.weibo.com/2/statuses/update.json.
	 */
	static String sns(Context context, String url) {
		// A system property takes precedence over the bundled properties asset.
		String base = System.getProperty("snsUrl");
		if (base == null) {
			Properties settings = new Properties();
			try {
				// If the asset is missing, the IOException is only logged, settings stay empty,
				// base stays null and the URL passes through unchanged.
				InputStream in = context.getAssets().open("zuoche.properties");
				settings.load(in);
				in.close();
			} catch (IOException e) {
				logger.error("zuoche.properties:" + e.getMessage());
			}
			base = settings.getProperty("snsUrl");
		}
		// A null or empty url comes back as given, and so does any url when no base is configured.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(base)) {
			return url;
		}
		return base + "/" + url.substring(url.indexOf("://") + 3);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog only stops the current page load; the next onPageStarted shows the
		// dialog again.
		webView.stopLoading();
	}

	private void onCallback(String callback) {
		// callback is the full redirect URL with its query; a null result means the provider found
		// no code, and nothing further happens.
		String url = refesher.onCallback(oauth2User, callback);
		if (null == url)
			return;
		requestAccessToken(refesher.onCallback(oauth2User, callback));
	}

	private void requestAccessToken(String url) {
		// The token request also goes through sns, so the same configured base applies to it as to
		// the authorize page.
		new AccessTokenTask().execute(sns(this, url));
	}

	/**
	 * ret is the raw response body; only a successful provider parse sets RESULT_OK with the
	 * option, otherwise the caller gets the activity's default result.
	 */
	private void onReceiveAccessToken(String ret) {
		if (refesher.onReceiveResponse(oauth2User, ret)) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("option", type));
			finish();
			Toast.makeText(this, "验证成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "验证失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		webView.stopLoading();
		webView = null;
		super.onDestroy();
	}

	/**
	 * Four steps per provider: the authorize page URL for the WebView, turning the redirect URL
	 * into a token-request URL or null, a refresh-token URL, and parsing the token reply into the
	 * user, returning whether it succeeded.
	 */
	public interface OAuthProvider {

		String getAuthorizeUrl();

		String onCallback(OAuth2User oauth2User, String callback);

		String getRefreshTokenUrl(String refreshToken);

		boolean onReceiveResponse(OAuth2User oauth2User, String response);

		public final static class SinaProvider implements OAuthProvider {

			@Override
			public final String getAuthorizeUrl() {
				return "https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_CLIENT_ID&response_type=code&redirect_uri=http://redirect.example/oauth2_redirect.html";
			}

			@Override
			public final String onCallback(OAuth2User oauth2User, String params) {
				// The authorization code arrives as the "code" query parameter of the redirect.
				String code = AppUtils.getUrlParameter(params, "code");
				if (TextUtils.isEmpty(code)) {
					logger.error("sina code error:" + params);
					return null;
				}
				return "https://api.weibo.com/oauth2/access_token?client_id=YOUR_SINA_CLIENT_ID&client_secret=YOUR_SINA_CLIENT_SECRET&grant_type=authorization_code&redirect_uri=http://redirect.example/oauth2_redirect.html&code=" + code;
			}

			@Override
			public final String getRefreshTokenUrl(String refreshToken) {
				// This provider builds no refresh URL.
				return null;
			}

			@Override
			public final boolean onReceiveResponse(OAuth2User oauth2User, String ret) {
				try {
					// The reply is JSON with access_token, expires_in and uid; any missing key
					// throws JSONException and yields false.
					JSONObject report = new JSONObject(ret);
					String accessToken = report.getString("access_token");
					String expiresIn = report.getString("expires_in");
					String uid = report.getString("uid");
					oauth2User.setOpenId(uid);
					// No refresh token is stored here, and its lifetime is passed as 0.
					oauth2User.setTokens(accessToken, Long.parseLong(expiresIn), null, 0);
					oauth2User.touchTimestamp();
					oauth2User.flush();
					return true;
				} catch (JSONException e) {
					logger.error("新浪验证失败：" + e.getMessage() + "\r\n" + ret);
					return false;
				}
			}

		}

		public final static class TencentProvider implements OAuthProvider {

			@Override
			public final String getAuthorizeUrl() {
				return "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_CLIENT_ID&response_type=code&redirect_uri=http://redirect.example/oauth2_redirect.html";
			}

			@Override
			public final String onCallback(OAuth2User oauth2User, String params) {
				String code = AppUtils.getUrlParameter(params, "code");
				if (TextUtils.isEmpty(code)) {
					logger.error("tencent code error:" + params);
					return null;
				}
				// This provider puts openid and openkey on the redirect itself, so they are saved
				// before the token exchange.
				String openId = AppUtils.getUrlParameter(params, "openid");
				String openKey = AppUtils.getUrlParameter(params, "openkey");
				oauth2User.setOpenId(openId);
				oauth2User.setOpenKey(openKey);
				oauth2User.touchTimestamp();
				oauth2User.flush();
				return "https://open.t.qq.com/cgi-bin/oauth2/access_token?client_id=YOUR_TENCENT_CLIENT_ID&client_secret=YOUR_TENCENT_CLIENT_SECRET&redirect_uri=http://redirect.example/oauth2_redirect.html&grant_type=authorization_code&code=" + code;
			}

			@Override
			public final String getRefreshTokenUrl(String refreshToken) {
				// Uri.encode percent-encodes the refresh token before it is placed in the query.
				return "https://open.t.qq.com/cgi-bin/oauth2/access_token?client_id=YOUR_TENCENT_CLIENT_ID&client_secret=YOUR_TENCENT_CLIENT_SECRET&grant_type=refresh_token&refresh_token=" + Uri.encode(refreshToken);
			}

			@Override
			public final boolean onReceiveResponse(OAuth2User oauth2User, String ret) {
				// This reply is parsed as URL-style name=value parameters rather than JSON; its
				// "name" value becomes the screen name.
				String accessToken = AppUtils.getUrlParameter(ret, "access_token");
				String expiresIn = AppUtils.getUrlParameter(ret, "expires_in");
				String refreshToken = AppUtils.getUrlParameter(ret, "refresh_token");
				String openId = AppUtils.getUrlParameter(ret, "name");
				if (!TextUtils.isEmpty(accessToken)) {
					oauth2User.setScreenName(openId);
					// The refresh lifetime is 3600*24*30*3 = 7,776,000, which is 90 days counted
					// in seconds.
					oauth2User.setTokens(accessToken, Long.valueOf(expiresIn), refreshToken, 3600 * 24 * 30 * 3);
					oauth2User.touchTimestamp();
					oauth2User.flush();
					return true;
				} else {
					// Without an access token the stored tokens are cleared, and that cleared
					// state is saved too.
					oauth2User.setTokens(null, 0, null, 0);
					oauth2User.touchTimestamp();
					oauth2User.flush();
					logger.error("腾讯验证失败：" + ret);
					return false;
				}
			}

		}

		public final static class RenrenProvider implements OAuthProvider {

			@Override
			public final String getAuthorizeUrl() {
				// The scope asks for status_update and publish_feed.
				return "https://graph.renren.com/oauth/authorize?client_id=YOUR_RENREN_CLIENT_ID&redirect_uri=http://redirect.example/oauth2_redirect.html&response_type=code&display=touch&scope=status_update+publish_feed";
			}

			@Override
			public final String onCallback(OAuth2User oauth2User, String params) {
				String code = AppUtils.getUrlParameter(params, "code");
				if (TextUtils.isEmpty(code)) {
					logger.error("renren code error:" + params);
					return null;
				}
				return "https://graph.renren.com/oauth/token?grant_type=authorization_code&client_id=YOUR_RENREN_CLIENT_ID&redirect_uri=http://redirect.example/oauth2_redirect.html&client_secret=YOUR_RENREN_CLIENT_SECRET&code=" + code;
			}

			@Override
			public final String getRefreshTokenUrl(String refreshToken) {
				return "https://graph.renren.com/oauth/token?grant_type=refresh_token&client_id=YOUR_RENREN_CLIENT_ID&redirect_uri=http://redirect.example/oauth2_redirect.html&client_secret=YOUR_RENREN_CLIENT_SECRET&refresh_token=" + Uri.encode(refreshToken);
			}

			@Override
			public final boolean onReceiveResponse(OAuth2User oauth2User, String ret) {
				try {
					// The reply is JSON with a nested "user" object whose id and name become the
					// open id and screen name; any missing key gives false.
					JSONObject report = new JSONObject(ret);
					String accessToken = report.getString("access_token");
					int expiresIn = report.getInt("expires_in");
					String refreshToken = report.getString("refresh_token");
					JSONObject user = report.getJSONObject("user");
					int id = user.getInt("id");
					String name = user.getString("name");
					oauth2User.setOpenId(String.valueOf(id));
					oauth2User.setScreenName(name);
					// The largest long is passed as the refresh lifetime, where the Tencent case
					// passes 90 days.
					oauth2User.setTokens(accessToken, expiresIn, refreshToken, Long.MAX_VALUE);
					oauth2User.touchTimestamp();
					oauth2User.flush();
					return true;
				} catch (JSONException e) {
					logger.error("renren access_token error:" + ret);
					return false;
				}
			}

		}

	}

	public final class PageLoadClient extends WebViewClient {

		private OAuth2Activity activity;

		public PageLoadClient() {
			super();
			this.activity = OAuth2Activity.this;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown at every page start and dismissed at every finish, so it tracks each
			// navigation, redirects included.
			activity.progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			activity.progressDialog.dismiss();
			// the provider redirected back with the authorization result
			if (0 == url.indexOf("http://redirect.example/oauth2_redirect.html")) {
				// indexOf equal to 0 is a prefix test, so only URLs beginning with the redirect
				// address count, and the whole URL with its query is passed on.
				activity.onCallback(url);
			}
			super.onPageFinished(view, url);
		}

	}

	public final class ProgressChromeClient extends WebChromeClient {

		private OAuth2Activity activity;

		public ProgressChromeClient() {
			super();
			this.activity = OAuth2Activity.this;
		}

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			// WebView progress runs from 0 to 100, matching the dialog's setMax(100).
			activity.progressDialog.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Posts to the token URL and keeps either the UTF-8 body in response or a message in
	 * errorMessage, which onSuccess and onFail read respectively.
	 */
	final class AccessTokenTask extends LoadingTask<String, Void> {

		private OAuth2Activity activity;
		private String response;
		private String errorMessage;

		public AccessTokenTask() {
			super(OAuth2Activity.this, "验证授权...");
			this.activity = OAuth2Activity.this;
		}

		@Override
		protected final Boolean doInBackground(String... params) {
			HttpClient httpClient = new HttpClientFactory(activity).createClient(10000, 20000);
			HttpPost httpPost = new HttpPost(params[0]);
			HttpEntity entity = null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpPost);
				entity = httpResponse.getEntity();
				// getContentLength is negative when the length is unknown, so a reply without a
				// declared positive length is treated as a server error.
				if (null != entity && entity.getContentLength() > 0) {
					InputStream is = entity.getContent();
					byte[] buffer = new byte[1024];
					int len = 0;
					// The buffer is pre-sized to the declared length, and the body is then copied
					// in 1024-byte chunks.
					ByteArrayOutputStream bos = new ByteArrayOutputStream((int) entity.getContentLength());
					while (-1 != (len = is.read(buffer))) {
						bos.write(buffer, 0, len);
					}
					is.close();
					response = new String(bos.toByteArray(), "utf-8");
				} else {
					errorMessage = "服务端错误，请稍后再试";
					return false;
				}
			} catch (IOException e) {
				// Any IOException from execute or the read ends up here with the network-error
				// message.
				errorMessage = "网络错误，请稍后再试";
				return false;
			} finally {
				// Shutting down in finally releases the connection manager on success and failure
				// alike.
				httpClient.getConnectionManager().shutdown();
			}
			return true;
		}

		@Override
		public final void onSuccess() {
			onReceiveAccessToken(response);
		}

		@Override
		public final void onFail() {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			// After a failed request the activity closes rather than returning to the web page.
			finish();
		}

	}

}
