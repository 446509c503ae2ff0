package com.norsato.zuoche.ui;

import android.content.DialogInterface;

/**
 * Declines checking the network settings from the destination screen: nothing happens.
 * The activity argument is not kept.
 */
class NetworkCancelListener implements DialogInterface.OnClickListener {
	NetworkCancelListener(SearchDestActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
