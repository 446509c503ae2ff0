package com.norsato.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import com.norsato.traffic.Course;

import java.util.List;

/** The pick of a line through the station: its name is the answer, as the course input answers a typed one. */
final class StationCourseClickListener implements DialogInterface.OnClickListener {
	private final StationNearActivity activity;
	private final List courses;

	StationCourseClickListener(StationNearActivity.CourseLoadTask task, List courses, ListAdapter adapter) {
		this.activity = task.owner;
		this.courses = courses;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("object", ((Course) courses.get(which)).getName()));
		activity.finish();
	}
}
