package com.norsato.ui;

import android.content.DialogInterface;

/** The start question cancelled: the screen closes, having no plans to show. */
final class PlanDismissListener implements DialogInterface.OnCancelListener {
	private final PlanActivity activity;

	PlanDismissListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
