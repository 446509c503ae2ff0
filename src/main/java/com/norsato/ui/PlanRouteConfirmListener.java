package com.norsato.ui;

import android.content.DialogInterface;

/** "再查一遍" for an old plan without details: the shown search runs again. */
final class PlanRouteConfirmListener implements DialogInterface.OnClickListener {
	private final PlanActivity activity;

	PlanRouteConfirmListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.searchAgain();
	}
}
