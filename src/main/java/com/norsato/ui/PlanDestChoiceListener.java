package com.norsato.ui;

import android.content.DialogInterface;

/** The destination picked among the candidates: the search runs between the two picks. */
final class PlanDestChoiceListener implements DialogInterface.OnClickListener {
	private final PlanActivity activity;

	PlanDestChoiceListener(PlanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.destCandidate = activity.planSet.getToIds()[which];
		activity.onConfirmStartDest();
	}
}
