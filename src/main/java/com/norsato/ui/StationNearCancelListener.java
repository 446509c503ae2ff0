package com.norsato.ui;

import android.content.DialogInterface;

/** Cancelling the line pick: the load is over, and a station's own lines close the screen, as after a single line. */
final class StationNearCancelListener implements DialogInterface.OnCancelListener {
	private final StationNearActivity activity;

	StationNearCancelListener(StationNearActivity.CourseLoadTask task) {
		this.activity = task.owner;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.courseTask = null;
		if (activity.finishWhenDone) {
			activity.finish();
		}
	}
}
