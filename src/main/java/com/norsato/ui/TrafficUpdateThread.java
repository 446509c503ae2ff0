package com.norsato.ui;

/**
 * Updates the metro cities of the settings (the server's metroMapCitys) off the main thread.
 */
final class TrafficUpdateThread extends Thread {
	private final MainActivity activity;

	TrafficUpdateThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.systemManager.updateMetroCities();
	}
}
