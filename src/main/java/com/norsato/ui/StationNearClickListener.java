package com.norsato.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.norsato.traffic.Station;
import com.norsato.ui.route.PlaceInfo;

/** The menu of a station near the place: 0 returns the station as the start, 1 lists the lines through it. */
final class StationNearClickListener implements DialogInterface.OnClickListener {
	private final StationNearActivity activity;

	StationNearClickListener(StationNearActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Station station = (Station) activity.stations.get(activity.selectedIndex);
		if (0 == which) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("start", new PlaceInfo(station, false)));
			activity.finish();
		} else {
			activity.new CourseLoadTask().execute(new String[] { station.getKey().getId(), "" });
		}
	}
}
