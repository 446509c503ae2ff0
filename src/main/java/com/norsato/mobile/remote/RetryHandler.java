/*
 * Lets HttpClient retry a request at most once, and only when the connection timed out or the
 * server sent no response. Any other IOException fails at once; the attempt count comes from the
 * client.
 */
package com.norsato.mobile.remote;

import java.io.IOException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {
	private HttpTransport client;
	
	RetryHandler(HttpTransport client) {
		this.client = client;
	}
	
	public final boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		if (executionCount >= 2) {
			// 如果重复了两次就不在重复请求
			return false;
		}
		// 只有连接超时或无响应时才重试
		return exception instanceof ConnectTimeoutException
				|| exception instanceof NoHttpResponseException;
	}
}
