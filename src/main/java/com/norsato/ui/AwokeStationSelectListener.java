package com.norsato.ui;

import android.content.DialogInterface;

import com.norsato.traffic.CourseStop;

/**
 * The reminder screen's station choice: the dialog lists the course's stations in order.
 */
final class AwokeStationSelectListener implements DialogInterface.OnClickListener {
	private final AwokeAddActivity activity;

	AwokeStationSelectListener(AwokeAddActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.onSelectedStation((CourseStop) activity.course.getStations().get(which));
	}
}
