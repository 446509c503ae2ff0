package com.norsato.ui;

import android.content.DialogInterface;

/** The score dialog's button of the route search: opens the app's page in the market. */
final class ShortSearchScoreListener implements DialogInterface.OnClickListener {
	private final ShortSearchActivity activity;

	ShortSearchScoreListener(ShortSearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.score();
	}
}
