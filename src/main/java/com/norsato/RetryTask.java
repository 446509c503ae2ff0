package com.norsato;

/**
 * Run every 15 s by DataSource.onActive: once the network has been idle for a minute, the tasks
 * waiting for an idle network are released (G1 twin of zuoche.RetryRunnable).
 */
final class RetryTask implements Runnable {
	final DataSource source;

	RetryTask(DataSource source) {
		this.source = source;
	}

	public void run() {
		if (source.isIdleTimeout()) {
			source.onNetworkIdle();
		}
	}
}
