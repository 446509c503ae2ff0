package com.norsato.ui;

import android.content.DialogInterface;

import com.norsato.traffic.CourseHistory;

/**
 * The line input's delete choice: 0 deletes the long-pressed search, 1 all of them; the default
 * list is then rebuilt.
 */
final class CourseHistoryClearListener implements DialogInterface.OnClickListener {
	private final CourseInputActivity activity;

	CourseHistoryClearListener(CourseInputActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (0 == which) {
			activity.getDataSource().getRepository(CourseHistory.class).evict(activity.longPressedCourse.stopId);
		} else {
			activity.courseStore.deleteAll(CourseHistory.class);
		}
		activity.defaultCourses = null;
		activity.initDefaultCourses();
		activity.defaultAdapter.setData(activity.defaultCourses);
	}
}
