package com.norsato.ui;

import android.content.DialogInterface;

/** Cancelling the address progress: the answer of the reverse geocoding no longer ends the map screen. */
final class CommonPoiMapCancelListener implements DialogInterface.OnCancelListener {
	private final CommonPoiMapActivity activity;

	CommonPoiMapCancelListener(CommonPoiMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.reverseGeocoding = true;
	}
}
