package com.norsato.ui;

import android.widget.Toast;

/**
 * Shows a share channel's error message on the UI thread.
 */
final class ShowErrorRunnable implements Runnable {
	private final MultiShareActivity.ShareClient client;
	private final String message;

	ShowErrorRunnable(MultiShareActivity.ShareClient client, String message) {
		this.client = client;
		this.message = message;
	}

	public final void run() {
		Toast.makeText(client.activity, message, Toast.LENGTH_LONG).show();
	}
}
