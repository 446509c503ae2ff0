/*
 * Dialog click handler that permanently clears the confirm_ticket_touch preference, then shows the
 * coach view for the position given at construction.
 */
package com.norsato.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ConfirmTicketListener implements DialogInterface.OnClickListener {
	ConfirmTicketListener(PlanDetailActivity activity,int position) {
		this.activity = activity;
		this.position = position;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean("confirm_ticket_touch", false);
		// commit writes synchronously, so the flag is stored before showCoach runs.
		editor.commit();

		activity.showCoach(position);
	}
	
	private PlanDetailActivity activity;
	private final int position;
}
