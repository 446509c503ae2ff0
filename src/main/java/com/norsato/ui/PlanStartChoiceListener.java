package com.norsato.ui;

import android.content.DialogInterface;

/** The start picked among the candidates; the destination is asked next. */
final class PlanStartChoiceListener implements DialogInterface.OnClickListener {
	private final PlanActivity activity;

	PlanStartChoiceListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startCandidate = activity.planSet.getFromIds()[which];
		activity.showDialog(5);
	}
}
