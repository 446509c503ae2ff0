package com.norsato.zuoche.ui;

/**
 * Loads the avatar bitmap off the UI thread and hands it (or null) to the handler.
 */
class MineWorkerRunnable implements Runnable {
	final MineActivity activity;

	MineWorkerRunnable(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.obtainMessage(2, activity.getAvatarBitmap()).sendToTarget();
	}
}
