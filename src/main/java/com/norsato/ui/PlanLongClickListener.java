package com.norsato.ui;

import android.view.View;

/** A long press on a grouped plan opens the share/copy menu beside it. */
final class PlanLongClickListener implements View.OnLongClickListener {
	private final PlanActivity activity;

	PlanLongClickListener(PlanActivity activity) {
		this.activity = activity;
	}

	public boolean onLongClick(View v) {
		return activity.onItemLongClick(null, v, 0, 0);
	}
}
