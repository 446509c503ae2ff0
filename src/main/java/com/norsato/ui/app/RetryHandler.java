/*
 * Tells the Apache HTTP client to retry a request once, and only after a connect timeout or a
 * missing response.
 */
package com.norsato.ui.app;

import java.io.IOException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

/**
 * 连接超时或无响应时重试一次
 */
final class RetryHandler implements HttpRequestRetryHandler {
	public final boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount counts the attempts made so far, so 2 means the one retry is already
		// used.
		if (executionCount >= 2) {
			return false;
		}
		return exception instanceof ConnectTimeoutException || exception instanceof NoHttpResponseException;
	}
}
