/*
 * Opens the screen of the line picked from a dialog of the lines through a station, passing the
 * line's key as the extra "unite_id".
 */
package com.norsato.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.norsato.traffic.Course;

import java.util.List;

/** The pick of a line through a station: the line's screen opens. */
final class CourseItemClickListener implements DialogInterface.OnClickListener {
	private final AroundActivity activity;
	private final List courses;

	CourseItemClickListener(AroundActivity activity, List courses) {
		this.activity = activity;
		this.courses = courses;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The tapped position indexes the given list, so it must match the dialog's item order.
		Course course = (Course) courses.get(which);
		activity.startActivity(new Intent(activity, CourseActivity.class).putExtra("unite_id", course.getKey()));
	}
}
