/*
 * Dialog click handler that opens the system location-source settings screen for a result, with
 * request code 1, whichever button was pressed.
 */
package com.norsato.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsListener implements DialogInterface.OnClickListener {
	LocationSettingsListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(
				new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1);
	}
	
	private BaseActivity activity;
}
