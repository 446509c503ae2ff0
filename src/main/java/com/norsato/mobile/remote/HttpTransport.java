/*
 * Sends a serialized request body by HTTP POST to either a service URI or a download URI and hands
 * the response stream back to a caller-supplied StreamCallback. The constructor builds shared
 * connection parameters and one thread-safe connection pool, and starts a daemon ConnectionCloser
 * that sweeps that pool. Each call then wraps the pool in a fresh DefaultHttpClient with the
 * shared retry and redirect handlers. Every request carries device and session headers and a
 * Z-SIGN header hashed by CodecUtil.md5Utf8 from secret, Z-KEY and the service path. A 301
 * replaces the stored URI for later calls, and other non-200 statuses become exceptions.
 */
package com.norsato.mobile.remote;

import app.cache.core.CodecUtil;

import android.content.Context;
import android.os.Build;
import android.os.Looper;


import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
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

/**
 * Http数据交换器
 * 
 */
public final class HttpTransport {

	private boolean enabled = true;

	/**
	 * ConnectionCloser keeps looping until this becomes true.
	 */
	boolean closed = false;

	/** 当前Android上下文 */
	private Context context;

	/**
	 * Shared by every client from newHttpClient, so service and download calls follow the same
	 * retry and redirect rules.
	 */
	private HttpRequestRetryHandler retryHandler = new RetryHandler(this);

	private DefaultRedirectHandler redirectHandler = new NoPermanentRedirectHandler(
			this);

	/** 服务器地址 */
	private URI serviceUri;

	/** 下载地址 */
	private URI downloadUri;

	/**
	 * Held URL-encoded through CodecUtil.urlEncode and appended to the hex timestamp to form each
	 * Z-KEY header.
	 */
	private String sessionKey;

	/**
	 * Placed before Z-KEY and the path in the signed string; until setSecret is called it is null,
	 * which string concatenation writes as the text null.
	 */
	private String secret;

	private String deviceId;

	private String appVersion;

	/**
	 * Built once in the constructor and shared by the connection manager and every client made
	 * afterwards.
	 */
	private HttpParams httpParams;

	private String userAgent;

	private String language;

	/**
	 * One pool serves all requests; ConnectionCloser reaches into it directly to evict stale
	 * connections.
	 */
	ThreadSafeClientConnManager connManager;

	public HttpTransport(Context context, String serviceURL,
			String deviceId, String channel,
			String appVersion, String downloadURL) {
		this.context = context;
		// If a URL fails to parse, the error is only logged and any URI field not yet assigned
		// stays null.
		try {
			this.serviceUri = new URI(serviceURL);
			this.downloadUri = new URI(downloadURL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			CodecUtil.log.warn("无效URI " + serviceURL, e);
		}

		// Starts as whatever urlEncode returns for null, until setSessionKey supplies a real key.
		this.sessionKey = CodecUtil.urlEncode(null);
		this.secret = null;
		this.deviceId = deviceId;
		this.appVersion = appVersion;
		// For device model M, app version 1.2, Android release 9 and channel c, this gives
		// M/1.2(android;9;c).
		this.userAgent = Build.MODEL + "/" + appVersion + "(android;"
				+ Build.VERSION.RELEASE + ";" + channel + ")";
		this.language = "zh-CN";
		this.httpParams = new BasicHttpParams();
		// 连接超时10秒
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		// 从连接上读取数据超时60秒
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		// 不使用Expect-Continue
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(httpParams, 200);
		// 设置每route最大连接数
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		// The per-route cap of 50 applies only to the plain http route to the service host on port
		// 80; every other route, including https on 443, keeps the default of 20.
		HttpHost localhost = new HttpHost(serviceUri.getHost(), 80);
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

		// 配置schema注册表
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http and https are registered, the latter with the default SSL socket factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		this.connManager = new ThreadSafeClientConnManager(httpParams,
				schemeRegistry);

		// Runs as a daemon, so the sweeper does not keep the process alive.
		Thread thread = new ConnectionCloser(this, "CloseConnectionThread");
		thread.setDaemon(true);
		thread.start();
	}

	public final void setSessionKey(String sessionKey) {
		this.sessionKey = CodecUtil.urlEncode(sessionKey);
	}

	public final void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * Building a client per call is cheap because connections live in the shared connManager
	 * rather than in the client.
	 */
	private HttpClient newHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient(connManager,
				httpParams);
		// 请求失败时的重试策略
		httpClient.setHttpRequestRetryHandler(retryHandler);
		// 不使用永久重定向301
		httpClient.setRedirectHandler(redirectHandler);
		return httpClient;
	}

	/**
	 * Loops only to follow a 301. Each pass rebuilds the request from serviceUri, signs it,
	 * buffers the whole body from callback.writeTo and executes it. On 200 it leaves the loop with
	 * response and entity set, unwraps gzip if needed and passes the stream to callback.readFrom.
	 * Because writeTo runs again on every pass, it must be able to produce the same body more than
	 * once.
	 */
	public final void postToService(StreamCallback callback)
			throws IOException {
		URI uri = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		while (true) {
			// Only logs a stack trace when called on the main looper; the blocking request still
			// goes ahead.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				StringBuilder buffer = new StringBuilder(
						"Do something in main looper!!!\n");
				CodecUtil.log.info(CodecUtil.appendStackTrace(new Throwable(), buffer).toString());
			}
			HttpClient client;
			uri = this.serviceUri;
			client = newHttpClient();
			final HttpPost post = new HttpPost(uri);
			
			post.addHeader("Content-Type", "x-omni/hex");
			post.addHeader("User-Agent", this.userAgent);
			post.addHeader("Accept-Language", this.language);
			post.addHeader("Z-ID", this.deviceId);

			// The prefix is the current time in milliseconds as hex, so a clock reading of 255
			// gives ff-key. The signature therefore changes with every millisecond.
			String zkey = Long.toHexString(System.currentTimeMillis()) + "-"
					+ this.sessionKey;
			post.addHeader("Z-KEY", zkey);
			post.addHeader("Accept-Encoding", "gzip, deflate");
			String secStr = this.secret + zkey + serviceUri.getPath();
			String secSign = CodecUtil.md5Utf8(secStr);
			post.addHeader("Z-SIGN", secSign);
			// The body is buffered in full; a ByteArrayEntity is repeatable, so the retry handler
			// can send it again.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			callback.writeTo(out);
			post.setEntity(new ByteArrayEntity(out.toByteArray()));
			response = client.execute(post);
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();
			entity = response.getEntity();
			// Only 200 counts as success; another 2xx code such as 204 falls through to the final
			// IOException branch.
			if (HttpStatus.SC_OK == statusCode) {
				break;
			}
			// The unused body is consumed so its connection returns to the pool before the method
			// throws or retries.
			if (null != entity) {
				entity.consumeContent();
			}
			// A 301 arrives here because NoPermanentRedirectHandler keeps the client from
			// following it. An absolute Location that differs from the current URI is stored for
			// all later calls and the loop repeats. A Location equal to the current URI, or a
			// missing one, throws, so a redirect to itself cannot loop forever.
			if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode) {
				URI newUri = getRedirectLocation(response);
				if (null != newUri && !newUri.toString().equals(uri.toString())) {
					this.serviceUri = newUri;
					CodecUtil.log.info("切换serviceuri:" + uri + "->" + newUri);
					continue;
				}
				throw new RemoteIOException("重定向301失败："
						+ response.getFirstHeader("location"));
			} else if (statusCode < 200 || statusCode >= 500) {
				throw new RemoteIOException(statusLine.toString()
						+ describeResponse(response));
			} else if (HttpStatus.SC_FORBIDDEN == statusCode) {
				throw new FileNotFoundException("认证失败：" + secSign + " " + statusLine.toString());
			} else {
				throw new IOException(statusLine.toString()
						+ describeResponse(response));
			}
		}

		InputStream content = entity.getContent();
		try {
		// Only a Content-Encoding that contains gzip, in any letter case, is unwrapped; any other
		// encoding reaches readFrom unchanged.
		final Header[] headers = response.getHeaders("Content-Encoding");
		if (null != headers && headers.length > 0) {
			for (Header header : headers) {
				final String value = header.getValue();
				if (!CodecUtil.isNullOrEmpty(value) && value.toLowerCase().indexOf("gzip") >= 0) {
					content = new GZIPInputStream(content);
					break;
				}
			}
		}
		// Peeks at one byte under a mark so that an empty body raises NoHttpResponseException,
		// which RemoteCaller.download treats as an empty file, then resets so readFrom sees the
		// stream from its start.
		content = new BufferedInputStream(content, 8192);
		if (content.markSupported()) {
			content.mark(8192);
			int read = content.read();
			if (read < 0) {
				throw new NoHttpResponseException("无响应结果");
			}
			content.reset();
		}
		callback.readFrom(content);
		} finally {
			content.close();
			entity.consumeContent();
		}
	}

	/**
	 * Builds the same request as postToService but sends it to downloadUri, and the signature
	 * still uses the service path. Instead of looping, after a 301 it stores the new URI and calls
	 * itself, once per redirect. If readFrom fails, it throws a new IOException whose message puts
	 * up to 1024 bytes from the start of the body before the original message.
	 */
	public final void postToDownload(StreamCallback callback)
			throws IOException {
		URI uri = null;
		HttpEntity entity = null;
		HttpResponse response = null;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			StringBuilder buffer = new StringBuilder(
					"Do something in main looper!!!\n");
			CodecUtil.log.info(CodecUtil.appendStackTrace(new Throwable(), buffer).toString());
		}

			HttpClient client;
			uri = this.downloadUri;
			client = newHttpClient();
			final HttpPost post = new HttpPost(uri);
			post.addHeader("Content-Type", "x-omni/hex");
			post.addHeader("User-Agent", this.userAgent);
			post.addHeader("Accept-Language", this.language);
			post.addHeader("Z-ID", this.deviceId);

			String zkey = Long.toHexString(System.currentTimeMillis()) + "-"
					+ this.sessionKey;
			post.addHeader("Z-KEY", zkey);
			post.addHeader("Accept-Encoding", "gzip, deflate");

			String secStr = this.secret + zkey + serviceUri.getPath();
			String secSign = CodecUtil.md5Utf8(secStr);
			post.addHeader("Z-SIGN", secSign);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			callback.writeTo(out);
			post.setEntity(new ByteArrayEntity(out.toByteArray()));
			response = client.execute(post);
			final StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();
			entity = response.getEntity();
			if (HttpStatus.SC_OK != statusCode) {
				if (null != entity) {
					entity.consumeContent();
				}
				if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode) {
					URI newUri = getRedirectLocation(response);
					if (null != newUri
							&& !newUri.toString().equals(uri.toString())) {
						this.downloadUri = newUri;
						CodecUtil.log.info("切换serviceuri:" + uri + "->" + newUri);
						// Each further 301 adds one stack frame.
						postToDownload(callback);
					} else {
						throw new RemoteIOException("重定向301失败："
								+ response.getFirstHeader("location"));
					}
				} else if (statusCode < 200 || statusCode >= 500) {
					throw new RemoteIOException(statusLine.toString()
							+ describeResponse(response));
				} else if (HttpStatus.SC_FORBIDDEN == statusCode) {
					throw new FileNotFoundException("认证失败："
							+ secSign + " " + statusLine.toString());
				} else {
					throw new IOException(statusLine.toString()
							+ describeResponse(response));
				}
			} else {
				InputStream is = null;
				try {
					is = entity.getContent();
					final Header[] headers = response
							.getHeaders("Content-Encoding");
					if (null != headers && headers.length > 0) {
						for (Header header : headers) {
							final String value = header.getValue();
							if (!CodecUtil.isNullOrEmpty(value)
									&& value.toLowerCase().indexOf("gzip") >= 0) {
								is = new GZIPInputStream(is);
								break;
							}
						}
					}
					is = new BufferedInputStream(is, 8192);
					if (is.markSupported()) {
						is.mark(8192);
						int read = is.read();
						if (read < 0) {
							throw new NoHttpResponseException("无响应结果");
						}
						is.reset();
					}
					try {
						callback.readFrom(is);
					} catch (IOException e) {
						// 读取失败时把响应开头的内容附加到异常信息中
						String msg;
						// Rewinds to the mark set before the peek, then reads until the 1024-byte
						// buffer is full or the stream ends. If rewinding or reading fails, the
						// original exception is rethrown instead.
						try {
							is.reset();
							byte[] data = new byte[1024];
							int count = is.read(data);
							int offset = 0;
							while (-1 != count) {
								offset += count;
								if (offset >= data.length) {
									break;
								}
								count = is.read(data, offset, data.length
										- offset);
							}
							// Decoded with the platform's default charset.
							msg = new String(data, 0, offset);
						} catch (Exception ex) {
							CodecUtil.log.info(CodecUtil.appendStackTrace(ex, null).toString());
							throw e;
						}
						IOException ioe = new IOException(msg + ";"
								+ e.getMessage());
						// The original stack trace is kept so the log points at the failing
						// readFrom.
						ioe.setStackTrace(e.getStackTrace());
						throw ioe;
					}
				} finally {
					is.close();
					entity.consumeContent();
				}
			}
	}

	/**
	 * Writes each header as name=value on its own line. Text longer than 500 characters is cut to
	 * 500 and followed by ..., so 620 characters become 503.
	 */
	private static String describeResponse(HttpResponse response) {
		StringBuilder sb = new StringBuilder();
		sb.append("\nheaders--->");
		Header[] allHeaders = response.getAllHeaders();
		if (allHeaders != null) {
			for (Header header : allHeaders) {
				sb.append('\n').append(header.getName()).append('=').append(
						header.getValue());
			}
		}
		if (sb.length() > 500) {
			sb.setLength(500);
			sb.append("...");
		}
		return sb.toString();
	}

	private static URI getRedirectLocation(HttpResponse response) {
		final Header locationHeader = response.getFirstHeader("Location");
		if (null != locationHeader) {
			String locationURI = locationHeader.getValue();
			if (!CodecUtil.isNullOrEmpty(locationURI)
					&& (locationURI.indexOf("http://") == 0 || locationURI
							.indexOf("https://") == 0)) {
				try {
					return new URI(locationURI);
				} catch (java.net.URISyntaxException ignore) {
					CodecUtil.log.error(ignore.toString(), ignore);
				}
			}
		}
		return null;
	}

	/**
	 * writeTo supplies the request body before sending and readFrom consumes the decoded response;
	 * postToService may call writeTo more than once when it follows a 301.
	 */
	public interface StreamCallback {
		void readFrom(InputStream in) throws IOException;

		void writeTo(OutputStream out) throws IOException;
	}

}
