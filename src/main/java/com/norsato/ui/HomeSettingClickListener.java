package com.norsato.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "设置" in the home-position tip: opens the common places ("更多>常用地点"), where home is set.
 */
final class HomeSettingClickListener implements DialogInterface.OnClickListener {
	private final BaseActivity activity;

	HomeSettingClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, CommonPoiActivity.class));
	}
}
