package com.norsato.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * "是" in the install prompt: hands the downloaded package to the system installer.
 */
final class InstallClickListener implements DialogInterface.OnClickListener {
	private final UpdateActivity activity;

	InstallClickListener(UpdateActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(activity.downloadedPath)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
