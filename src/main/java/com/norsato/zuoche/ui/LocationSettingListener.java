/*
 * Dialog button on the destination screen that opens the system settings; the dialog and the
 * button pressed are not used.
 */
package com.norsato.zuoche.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system settings, where location is switched on.
 */
class LocationSettingListener implements DialogInterface.OnClickListener {
	final SearchDestActivity activity;

	LocationSettingListener(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ACTION_SETTINGS opens the top settings page, not a location page.
		activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}
}
