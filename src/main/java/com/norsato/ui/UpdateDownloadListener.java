package com.norsato.ui;

import android.content.DialogInterface;

/**
 * "是" in the update prompt: starts downloading the new version.
 */
final class UpdateDownloadListener implements DialogInterface.OnClickListener {
	private final UpdateActivity activity;

	UpdateDownloadListener(UpdateActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.startDownLoad();
	}
}
