/*
 * Sends signed HTTP POST requests to three endpoints: a service address, a long-poll address and a
 * touch address. Each request body is serialized from a RequestTransfer, and the response body is
 * read back into that same object. All requests share one pooled ThreadSafeClientConnManager, one
 * set of HttpParams and one pair of redirect and retry handlers. Each request first refreshes the
 * account and secret from the application's current user, then builds Z-KEY and Z-SIGN headers. A
 * 301 with an absolute Location replaces the stored endpoint URI, so later calls go to the new
 * address.
 */
package com.norsato.mobile.remote;

import android.content.Context;
import android.os.Build;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.user.ZuocheUser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import app.cache.core.CodecUtil;

public class ConnectionExecutor {
	/**
	 * Application context used only to reach the ZuocheApplication data store when credentials are
	 * refreshed.
	 */
	private Context context;
	// 认证用户
	private String account;
	// 认证密钥
	private String secret;
	// 设备编号
	private String deviceId;
	// 用户语言
	private String language;

	/**
	 * URL-encoded values sent as the "app" and "apk-n" headers by postTouch and postService; they
	 * are assigned only through setAppName and setApkName.
	 */
	private String appName, apkName;

	/**
	 * Redirect and retry handlers are built once in the constructor and attached to every
	 * per-request DefaultHttpClient.
	 */
	DefaultRedirectHandler redirectHandler;

	boolean disabled = false;

	HttpParams params;

	/**
	 * Pool shared by every DefaultHttpClient this class creates, so connections are reused across
	 * postTouch, postService and poll calls.
	 */
	ThreadSafeClientConnManager connManager;

	HttpRequestRetryHandler retryHandler;

	/**
	 * Built once from the device model, the apk string, the Android release and the app name given
	 * to the constructor.
	 */
	private String userAgent;

	/**
	 * Endpoints are mutable: a 301 with a usable, different Location overwrites the matching
	 * field.
	 */
	private URI serviceUri;
	private URI longPollUri;
	private URI touchUri;

	/**
	 * Overwrites account and secret only when a current user exists and is not a system user;
	 * otherwise the last values (initially the constructor's) stay in use.
	 */
	private void refreshAccount() {
		ZuocheApplication app = (ZuocheApplication) context.getApplicationContext();
		// 取数据单元
		CityVisibility cityVisibility = (CityVisibility) app.getDataStore().getService(SystemProvider.class);
		ZuocheUser u = cityVisibility.getCurrentUser();
		if (null != u && !u.isSystemUser()) {
			// The user's remark serves as the account and the password as the secret; setAccount
			// URL-encodes the account.
			String a = u.getRemark(), s = u.getPassword();
			setAccount(a);
			setSecret(s);
		}
	}

	/**
	 * Builds the same key and signature headers as the request methods, for callers that send
	 * requests themselves. The map is empty when no account is set after the refresh.
	 */
	public Map getAuthHeaders() {
		Map headers = new HashMap();
		refreshAccount();
		if (CodecUtil.isNullOrEmpty(account)) {
			return headers;
		}

		String a = account;
		try {
			// If encoding fails, the stack trace is printed and the already URL-encoded account is
			// used unchanged.
			a = AppUtils.encode(a);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Key is the current time in hex, a dash, then the account; a clock reading of 255 ms
		// gives "ff-" followed by the account.
		String rand = Long.toHexString(System.currentTimeMillis()) + "-" + a;
		headers.put("Z-KEY", rand);
		// Signed over a fixed path string rather than touchUri's actual path.
		String d = secret + rand + "zcw/" + "booking" + "/touch";
		String s = CodecUtil.md5Utf8(d);
		headers.put("Z-SIGN", s);
		headers.put("Z-ACCOUNT", a);
		return headers;
	}

	/**
	 * 通讯接口
	 * 
	 * @param u
	 *            指定服务器端地址
	 * @param lpu
	 *            长轮询地址
	 * @param tpu
	 *            touch地址
	 * @param acc
	 *            用户账号
	 * @param sec
	 *            用户秘钥
	 * @param devId
	 *            设备ID
	 * @param appName
	 *            项目名称
	 * @param apkn
	 *            版本号
	 * 
	 * */
	public ConnectionExecutor(Context context, String u, String lpu, String tpu, String acc, String sec, String devId,
			String appName, String apkn) {
		// Handlers receive this instance so they can reach the executor's state.
		redirectHandler = new ConnectionRedirectHandler(this);
		retryHandler = new ConnectionRetryHandler(this);
		this.context = context;
		try {
			// On a syntax error, the failing URI and any later ones stay null, and the error is
			// logged.
			serviceUri = new URI(u);
			longPollUri = new URI(lpu);
			touchUri = new URI(tpu);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			CodecUtil.log.error("无效URI " + u + "," + lpu, e);
		}
		// The account is URL-encoded once here; later setAccount calls encode in the same way.
		account = CodecUtil.urlEncode(acc);
		secret = sec;
		deviceId = devId;
		userAgent = Build.MODEL + "/" + apkn + "(android;" + Build.VERSION.RELEASE + ";" + appName + ")";

		language = "zh-CN";

		params = new BasicHttpParams();
		// 连接超时
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		// socket超时
		HttpConnectionParams.setSoTimeout(params, 60000);

		// Turning off Expect: 100-continue sends the body immediately instead of waiting for an
		// interim response.
		HttpProtocolParams.setUseExpectContinue(params, false);

		// Pool allows 200 connections in total and 20 per route, with 50 allowed for the service
		// host on port 80.
		ConnManagerParams.setMaxTotalConnections(params, 200);
		ConnPerRouteBean poolCountMap = new ConnPerRouteBean(20);
		HttpHost h = new HttpHost(serviceUri.getHost(), 80);
		poolCountMap.setMaxForRoute(new HttpRoute(h), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(params, poolCountMap);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		// Background reaper for idle pooled connections; it is a daemon thread, so it does not
		// keep the process alive.
		Thread t = new IdleConnectionReaper(this, "CloseConnectionThread" + hashCode());
		t.setDaemon(true);
		t.start();
	}
	public void setAccount(String account) {
		this.account = CodecUtil.urlEncode(account);
	}

	/**
	 * Posts to the current touchUri. The body is fully serialized into memory before the request
	 * is sent.
	 */
	public void postTouch(Transfer t) throws IOException {
		URI tp = touchUri;
		DefaultHttpClient client = new DefaultHttpClient(connManager, params);
		client.setHttpRequestRetryHandler(retryHandler);
		client.setRedirectHandler(redirectHandler);

		HttpPost p = new HttpPost(tp);
		p.addHeader("Content-Type", "x-omni/hex");
		p.addHeader("User-Agent", userAgent);
		p.addHeader("Accept-Language", language);
		p.addHeader("Z-ID", deviceId);
		p.addHeader("Z-BIZ", "zc");
		p.addHeader("app", appName);
		p.addHeader("apk-n", apkName);

		// Credentials are refreshed just before the key is built, so a user switch takes effect on
		// the next request.
		refreshAccount();
		String rand = Long.toHexString(System.currentTimeMillis()) + "-" + account;
		p.addHeader("Z-KEY", rand);

		p.addHeader("Accept-Encoding", "gzip, deflate");

		// Signature is the MD5 of secret, key and URI path joined together, so the server must see
		// the same path.
		String d = secret + rand + tp.getPath();
		String s = CodecUtil.md5Utf8(d);
		p.addHeader("Z-SIGN", s);

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		RequestTransfer rt = (RequestTransfer) t;
		rt.writeTo(ba);
		byte[] bb = ba.toByteArray();
		p.setEntity(new ByteArrayEntity(bb));

		HttpResponse response = client.execute(p);
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		HttpEntity entity = response.getEntity();
		// Any non-200 body is consumed first so the pooled connection is released before an
		// exception or a retry.
		if (200 != statusCode) {
			if (null != entity) {
				entity.consumeContent();
			}
			if (301 == statusCode) {
				URI uri = parseLocation(response);
				// Redirect is refused when Location is missing, relative or identical to the
				// current URI; the identical case would otherwise repeat the same request forever.
				if (null == uri || uri.toString().equals(tp.toString())) {
					throw new RemoteIOException("重定向301失败：" + response.getFirstHeader("location"));
				}
				touchUri = uri;
				CodecUtil.log.debug("切换chaturi:" + tp + "->" + uri);
				// Retries on the new URI with a fresh key and signature, because the path is part
				// of the signed data.
				postTouch(rt);
				return;
			} else if (statusCode < 200 || statusCode >= 500) {
				throw new RemoteIOException("服务不可用：" + statusCode + " " + status);
			} else if (403 == statusCode) {
				throw new FileNotFoundException("认证失败：" + rand + tp.getPath() + "=>" + s + " " + status);
			} else {
				throw new IOException("服务异常：" + statusCode + " " + status);
			}
		}
		InputStream is = null;
		try {
			is = entity.getContent();
			is = new BufferedInputStream(is);
			// Peeks one byte and resets, so an empty 200 body raises NoHttpResponseException
			// without losing the first byte for the reader.
			if (is.markSupported()) {
				is.mark(1);
				if (is.read() < 0) {
					throw new NoHttpResponseException("无响应结果");
				}
				is.reset();
			}
			Header[] encodings = response.getHeaders("Content-Encoding");
			if (null != encodings && encodings.length > 0) {
				for (Header enc : encodings) {
					String v = enc.getValue();
					// Decompresses when any Content-Encoding value contains "gzip" in any letter
					// case; other encodings are passed through as they are.
					if (!CodecUtil.isNullOrEmpty(v) && v.toLowerCase().indexOf("gzip") > -1) {
						is = new GZIPInputStream(is);
						break;
					}
				}
			}

			is = new BufferedInputStream(is);
			rt.readFrom(is);
		} finally {
			is.close();
			// Consuming the entity after closing the stream returns the connection to the pool.
			entity.consumeContent();
		}
	}

	public void setApkName(String apkName) {
		this.apkName = CodecUtil.urlEncode(apkName);
	}

	/**
	 * Same flow as postTouch, but against serviceUri; a 301 here rewrites serviceUri.
	 */
	public void postService(Transfer t) throws IOException {
		URI tp = serviceUri;
		DefaultHttpClient client = new DefaultHttpClient(connManager, params);
		client.setHttpRequestRetryHandler(retryHandler);
		client.setRedirectHandler(redirectHandler);

		HttpPost p = new HttpPost(tp);
		p.addHeader("Content-Type", "x-omni/hex");
		p.addHeader("User-Agent", userAgent);
		p.addHeader("Accept-Language", language);
		p.addHeader("Z-ID", deviceId);
		p.addHeader("Z-BIZ", "zc");
		p.addHeader("app", appName);
		p.addHeader("apk-n", apkName);

		refreshAccount();
		String rand = Long.toHexString(System.currentTimeMillis()) + "-" + account;
		p.addHeader("Z-KEY", rand);

		p.addHeader("Accept-Encoding", "gzip, deflate");

		String d = secret + rand + tp.getPath();
		String s = CodecUtil.md5Utf8(d);
		p.addHeader("Z-SIGN", s);

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		RequestTransfer rt = (RequestTransfer) t;
		rt.writeTo(ba);
		byte[] bb = ba.toByteArray();
		p.setEntity(new ByteArrayEntity(bb));

		HttpResponse response = client.execute(p);
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		HttpEntity entity = response.getEntity();
		if (200 != statusCode) {
			if (null != entity) {
				entity.consumeContent();
			}
			if (301 == statusCode) {
				URI uri = parseLocation(response);
				if (null == uri || uri.toString().equals(tp.toString())) {
					throw new RemoteIOException("重定向301失败：" + response.getFirstHeader("location"));
				}
				serviceUri = uri;
				CodecUtil.log.debug("切换serviceuri:" + tp + "->" + uri);
				postService(rt);
				return;
			} else if (statusCode < 200 || statusCode >= 500) {
				throw new RemoteIOException("服务不可用：" + statusCode + " " + status);
			} else if (403 == statusCode) {
				throw new FileNotFoundException("认证失败：" + rand + tp.getPath() + "=>" + s + " " + status);
			} else {
				throw new IOException("服务异常：" + statusCode + " " + status);
			}
		}
		InputStream is = null;
		try {
			is = entity.getContent();
			is = new BufferedInputStream(is);
			if (is.markSupported()) {
				is.mark(1);
				if (is.read() < 0) {
					throw new NoHttpResponseException("无响应结果");
				}
				is.reset();
			}
			Header[] encodings = response.getHeaders("Content-Encoding");
			if (null != encodings && encodings.length > 0) {
				for (Header enc : encodings) {
					String v = enc.getValue();
					if (!CodecUtil.isNullOrEmpty(v) && v.toLowerCase().indexOf("gzip") > -1) {
						is = new GZIPInputStream(is);
						break;
					}
				}
			}

			is = new BufferedInputStream(is);
			rt.readFrom(is);
		} finally {
			is.close();
			entity.consumeContent();
		}

	}

	public void setAppName(String appName) {
		this.appName = CodecUtil.urlEncode(appName);
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	private URI parseLocation(HttpResponse r) {
		Header he = r.getFirstHeader("Location");
		if (null == he) {
			return null;
		}
		String str = he.getValue();
		if (CodecUtil.isNullOrEmpty(str) || (0 != str.indexOf("http://") && 0 != str.indexOf("https://"))) {
			return null;
		}
		try {
			return new URI(str);
		} catch (URISyntaxException e) {
			// Unparsable values are logged as warnings rather than thrown.
			CodecUtil.log.warn(e.toString(), e);
			return null;
		}
	}

	/**
	 * 发送长轮询请求，可指定超时
	 * 
	 * @param connTimeout
	 *            连接超时
	 * @param readTimeout
	 *            读取超时
	 */
	public void poll(Transfer t, int connTimeout, int readTimeout) throws IOException {
		// Delegates directly; pollInternal carries the timeouts through 301 retries.
		pollInternal(t, connTimeout, readTimeout);
	}

	private void pollInternal(Transfer t, int connTimeout, int readTimeout) throws IOException {
		URI tp = longPollUri;
		HttpParams pa = params;

		// Per-call timeouts use a copy of the shared params, so other requests keep the defaults.
		// A non-positive value falls back to the default: poll(t, 0, 90000) connects within 10000
		// ms and reads for up to 90000 ms.
		if (connTimeout > 0 || readTimeout > 0) {
			pa = params.copy();
			HttpConnectionParams.setConnectionTimeout(pa, connTimeout > 0 ? connTimeout : 10000);
			HttpConnectionParams.setSoTimeout(pa, readTimeout > 0 ? readTimeout : 60000);
		}

		DefaultHttpClient client = new DefaultHttpClient(connManager, pa);
		client.setHttpRequestRetryHandler(retryHandler);
		client.setRedirectHandler(redirectHandler);

		HttpPost p = new HttpPost(tp);
		p.addHeader("Content-Type", "x-omni/hex");
		p.addHeader("User-Agent", userAgent);
		p.addHeader("Accept-Language", language);
		p.addHeader("Z-ID", deviceId);
		// Unlike the other posts, this request sends no app, apk-n or Accept-Encoding headers, but
		// a gzip response is still decoded below.
		p.addHeader("Z-BIZ", "zc~app");

		refreshAccount();
		String rand = Long.toHexString(System.currentTimeMillis()) + "-" + account;
		p.addHeader("Z-KEY", rand);

		String d = secret + rand + tp.getPath();
		String s = CodecUtil.md5Utf8(d);
		p.addHeader("Z-SIGN", s);

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		RequestTransfer rt = (RequestTransfer) t;
		rt.writeTo(ba);
		byte[] bb = ba.toByteArray();
		p.setEntity(new ByteArrayEntity(bb));

		HttpResponse response = client.execute(p);
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		HttpEntity entity = response.getEntity();
		if (200 != statusCode) {
			if (null != entity) {
				entity.consumeContent();
			}
			if (301 == statusCode) {
				URI uri = parseLocation(response);
				if (null == uri || uri.toString().equals(tp.toString())) {
					throw new RemoteIOException("重定向301失败：" + tp + "->" + String.valueOf(response.getFirstHeader("location")));
				}
				longPollUri = uri;
				String msg = "切换longPollUri:" + tp + "->" + uri;
				CodecUtil.log.info(msg);
				// Retries with the same timeouts against the newly stored longPollUri.
				pollInternal(rt, connTimeout, readTimeout);
				return;
			} else if (statusCode < 200) {
				throw new RemoteIOException("服务不可用：" + statusCode + " " + status);
			} else if (statusCode >= 500) {
				throw new RemoteIOException("服务器错误：" + statusCode + " " + status);
			} else if (403 == statusCode) {
				throw new FileNotFoundException("认证失败：" + rand + tp.getPath() + "=>" + s + " " + status);
			} else {
				throw new IOException("服务异常：" + statusCode + " " + status);
			}
		}
		InputStream is = null;
		try {
			is = entity.getContent();
			is = new BufferedInputStream(is);
			if (is.markSupported()) {
				is.mark(1);
				if (is.read() < 0) {
					throw new NoHttpResponseException("无响应结果");
				}
				is.reset();
			}
			Header[] encodings = response.getHeaders("Content-Encoding");
			if (null != encodings && encodings.length > 0) {
				for (Header enc : encodings) {
					String v = enc.getValue();
					if (!CodecUtil.isNullOrEmpty(v) && v.toLowerCase().indexOf("gzip") > -1) {
						is = new GZIPInputStream(is);
						break;
					}
				}
			}

			// The gzip stream is passed to the reader without the extra buffering added in the
			// other two methods.
			rt.readFrom(is);
		} finally {
			is.close();
			entity.consumeContent();
		}
	}
}
