package com.norsato.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norsato.R;

/**
 * The buttons of the about screen's update dialog: the store page, the download link of the
 * update, or cancel. Each closes the dialog.
 */
final class AboutDownloadClickListener implements View.OnClickListener {
	private final AboutActivity activity;
	private final String updateUrl;

	AboutDownloadClickListener(AboutActivity activity, String updateUrl) {
		this.activity = activity;
		this.updateUrl = updateUrl;
	}

	public final void onClick(View v) {
		activity.dismissDialog(1);
		if (R.id.btnGooglePlay == v.getId()) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())));
			} catch (ActivityNotFoundException e) {
			}
		} else if (R.id.btnDownLoad == v.getId()) {
			activity.startDownLoad(updateUrl);
		}
	}
}
