/*
 * Stores the sound picked in the reminder screen's dialog on that screen and shows its title.
 */
package com.norsato.ui;

import android.content.DialogInterface;

import com.norsato.ui.app.SoundOption;

import java.util.List;

/**
 * The reminder screen's sound choice: the picked sound becomes the reminder's.
 */
final class AwokeItemPickListener implements DialogInterface.OnClickListener {
	private final AwokeAddActivity activity;
	private final List sounds;

	AwokeItemPickListener(AwokeAddActivity activity, List sounds) {
		this.activity = activity;
		this.sounds = sounds;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The tapped position indexes the given list, so the list must hold the dialog's items in
		// the same order.
		activity.line = (SoundOption) sounds.get(which);
		activity.ringView.setText(activity.line.title);
	}
}
