/*
 * Calls the manager's onNetworkIdle when, at the moment it runs, isNetworkTimedOut reports true.
 */
package com.norsato.zuoche;

class RetryRunnable implements Runnable {
	final AppDataManager manager;

	RetryRunnable(AppDataManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (this.manager.isNetworkTimedOut()) {
			this.manager.onNetworkIdle();
		}
	}
}
