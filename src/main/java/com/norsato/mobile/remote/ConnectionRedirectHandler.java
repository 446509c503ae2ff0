package com.norsato.mobile.remote;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Leaves a 301 to ConnectionExecutor, which switches its stored URI; other redirects keep the
 * default handling.
 */
final class ConnectionRedirectHandler extends DefaultRedirectHandler {
	ConnectionRedirectHandler(ConnectionExecutor connection) {
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		if (response != null
				&& HttpStatus.SC_MOVED_PERMANENTLY == response.getStatusLine().getStatusCode()) {
			return false;
		}
		return super.isRedirectRequested(response, context);
	}
}
