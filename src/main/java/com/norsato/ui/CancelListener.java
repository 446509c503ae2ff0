package com.norsato.ui;

import android.content.DialogInterface;

/** "Switch to the city you are in?" answered no: the question waits a day (auto_change_city). */
final class CancelListener implements DialogInterface.OnClickListener {
	private final InCityActivity activity;

	CancelListener(InCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dataSource.saveSysFlag("auto_change_city", false);
	}
}
