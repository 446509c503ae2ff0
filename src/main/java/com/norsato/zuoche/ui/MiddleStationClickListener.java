/*
 * Click handler for middle station rows of a route; like the last-row handler, it starts
 * StationLoadTask for its station with an empty argument array and ignores a null station.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.traffic.Station2;

class MiddleStationClickListener implements android.view.View.OnClickListener {
	MiddleStationClickListener(CourseDetailActivity activity, Station2 traffic) {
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
