/*
 * Stores the ring option at the chosen index and shows its name. The list given at construction
 * must be in the same order as the dialog's items, because which indexes it directly.
 */
package com.norsato.ui;

import android.content.DialogInterface;

import com.norsato.ui.app.RingOption;

import java.util.List;

/** The ringtone picked for the plan's reminders. */
final class RingChoiceListener implements DialogInterface.OnClickListener {
	private final PlanAwokeActivity activity;
	private final List rings;

	RingChoiceListener(PlanAwokeActivity activity, List rings) {
		this.activity = activity;
		this.rings = rings;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.ring = (RingOption) rings.get(which);
		activity.ringText.setText(activity.ring.name);
	}
}
