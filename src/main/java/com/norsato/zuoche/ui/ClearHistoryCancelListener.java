package com.norsato.zuoche.ui;

import android.content.DialogInterface;

/**
 * Declines clearing the destination history from the destination screen: nothing happens.
 * The activity argument is not kept.
 */
class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
	ClearHistoryCancelListener(SearchDestActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
