package com.norsato.ui;

import android.view.View;

import com.norsato.ui.app.FloatingActionMenu;

/** The plan screen's floating buttons (search back, group, feedback, share). */
final class PlanActionListener implements FloatingActionMenu.ActionCallback {
	private final PlanActivity activity;

	PlanActionListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onClick(v);
	}
}
