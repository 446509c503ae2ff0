package com.norsato.ui;

import android.content.DialogInterface;

/** "删除此项" of an old favourite plan: takes it off the favourites and reloads the lists. */
final class HistoryClearListener implements DialogInterface.OnClickListener {
	private final HistoryActivity activity;

	HistoryClearListener(HistoryActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.pendingPlan.clearPlanTime();
		activity.pendingPlan.flush();
		activity.new LoadTask().execute();
	}
}
