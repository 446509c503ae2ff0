/*
 * Makes each client built by HttpTransport refuse to follow a 301 itself, so that status reaches
 * HttpTransport, which stores the new URI. Every other status is left to the default redirect
 * rules.
 */
package com.norsato.mobile.remote;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoPermanentRedirectHandler extends DefaultRedirectHandler{
	private HttpTransport client;
	
	NoPermanentRedirectHandler(HttpTransport client) {
		super();
		this.client = client;
	}

	@Override
	public final boolean isRedirectRequested(HttpResponse response,
			HttpContext context) {
		if (response != null
				&& HttpStatus.SC_MOVED_PERMANENTLY == response
						.getStatusLine().getStatusCode()) {
			return false;
		}
		return super.isRedirectRequested(response, context);
	}
}
