/*
 * Dialog button on the destination screen that opens the wireless settings; which dialog or button
 * fired is not checked.
 */
package com.norsato.zuoche.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the wireless settings, to check the network.
 */
class NetworkSettingListener implements DialogInterface.OnClickListener {
	final SearchDestActivity activity;

	NetworkSettingListener(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Started from the activity itself, so no new-task flag is added.
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
