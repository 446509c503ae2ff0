/*
 * Runs as a background thread that, every ten seconds until the transport's closed flag is true,
 * drops expired pooled connections and any left idle for over sixty seconds.
 */
package com.norsato.mobile.remote;

import java.util.concurrent.TimeUnit;

final class ConnectionCloser extends Thread {
	private HttpTransport client;

	ConnectionCloser(HttpTransport client, String threadName) {
		super(threadName);
		this.client = client;
	}

	@Override
	public final void run() {
		while (!client.closed) {
			try {
				sleep(10 * 1000);
			} catch (InterruptedException ignore) {
			}
			client.connManager.closeExpiredConnections();
			client.connManager.closeIdleConnections(60L, TimeUnit.SECONDS);
		}
	}
}
