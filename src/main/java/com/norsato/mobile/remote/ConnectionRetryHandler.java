/*
 * Decides for HttpClient whether a failed request may be sent again: only connect timeouts and
 * servers that gave no response qualify, and only while the execution count stays below 2. The
 * constructor keeps nothing from its argument.
 */
package com.norsato.mobile.remote;

import java.io.IOException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

/**
 * 缺省的HttpRequestRetryHandler。
 * 在重试超过2次后，就不再重试。
 */
class ConnectionRetryHandler implements HttpRequestRetryHandler {
    ConnectionRetryHandler(ConnectionExecutor connection){}
    public boolean retryRequest(IOException ex, int i, HttpContext httpContext) {
        // The count check runs first, so a count of 2 or more refuses even a retryable exception.
        if(i>=2) return false;
        if ((ex instanceof ConnectTimeoutException) || (ex instanceof NoHttpResponseException)) return true;
        return false;
    }
}
