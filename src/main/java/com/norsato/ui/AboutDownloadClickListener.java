package com.norsato.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norsato.R;

/**
 * The buttons of the about or main screen's update dialog: the store page, the download link of the
 * update, or cancel. Each closes the dialog.
 */
final class AboutDownloadClickListener implements View.OnClickListener {
	private final Activity activity;
	private final String updateUrl;

	AboutDownloadClickListener(Activity activity, String updateUrl) {
		this.activity = activity;
		this.updateUrl = updateUrl;
	}

	public final void onClick(View v) {
		activity.dismissDialog(1);
		if (R.id.btnGooglePlay == v.getId()) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} else if (R.id.btnDownLoad == v.getId()) {
			if (activity instanceof MainActivity) ((MainActivity) activity).startDownLoad(updateUrl);
			else ((AboutActivity) activity).startDownLoad(updateUrl);
		}
	}
}
