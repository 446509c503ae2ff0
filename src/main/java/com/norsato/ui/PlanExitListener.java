package com.norsato.ui;

import android.content.DialogInterface;

/** The destination question cancelled: the screen closes, having no plans to show. */
final class PlanExitListener implements DialogInterface.OnCancelListener {
	private final PlanActivity activity;

	PlanExitListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
