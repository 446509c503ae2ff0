package com.norsato.zuoche.ui;

import android.content.DialogInterface;

/**
 * Declines opening the location settings from the destination screen: nothing happens.
 * The activity argument is not kept.
 */
class LocationCancelListener implements DialogInterface.OnClickListener {
	LocationCancelListener(SearchDestActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
