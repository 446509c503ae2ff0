/*
 * Clicking starts a StationLoadTask for the given Station2, passing the detail activity as both of
 * its first arguments; a null station makes the click do nothing.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.traffic.Station2;

class CourseTrafficClickListener implements View.OnClickListener {
	final Station2 traffic;
	final CourseDetailActivity activity;

	CourseTrafficClickListener(CourseDetailActivity activity, Station2 traffic) {
		this.activity = activity;
		this.traffic = traffic;
	}

	@Override
	public void onClick(View view) {
		if (null != traffic) {
			new StationLoadTask(activity, activity, traffic).execute(new String[0]);
		}
	}
}
