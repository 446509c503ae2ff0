/*
 * Click handler for the last station row of a route: it starts StationLoadTask for that row's
 * station with an empty argument array and ignores a null station.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.traffic.Station2;

class DestStationClickListener implements android.view.View.OnClickListener {
	DestStationClickListener(CourseDetailActivity activity, Station2 traffic) {
		this.activity = activity;
		this.traffic = traffic;
	}

	final CourseDetailActivity activity;
	final Station2 traffic;

	@Override
	public void onClick(View v) {
		if (null != traffic) {
			new StationLoadTask(activity, activity, traffic)
						.execute(new String[0]);
		}
	}
}
