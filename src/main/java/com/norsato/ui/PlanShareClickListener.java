package com.norsato.ui;

import android.content.DialogInterface;

/** The share choices of dialog 7: WeChat friend, moments, copy, other apps, one-key share. */
final class PlanShareClickListener implements DialogInterface.OnClickListener {
	private final PlanActivity activity;

	PlanShareClickListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.share(which);
	}
}
