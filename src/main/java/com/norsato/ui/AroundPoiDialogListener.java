package com.norsato.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.norsato.traffic.Station;
import com.norsato.ui.route.PlaceInfo;

/**
 * Menu 1 of a station around (no ticket links): 0 returns the station as the start, 1 shows the
 * walk to it on the map, 2 lists the lines through it.
 */
final class AroundPoiDialogListener implements DialogInterface.OnClickListener {
	private final AroundActivity activity;

	AroundPoiDialogListener(AroundActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (!startOrWalk(activity, which)) {
			activity.new RouteLoadTask().execute(new Station[] { selected(activity) });
		}
	}

	static Station selected(AroundActivity activity) {
		return (Station) activity.stations.get(activity.selectedIndex);
	}

	/**
	 * Items 0 and 1 of every menu: the station returned as the start (the caller reads "start"),
	 * or the walk to it, the map shown first. False for the menu's other items.
	 */
	static boolean startOrWalk(AroundActivity activity, int which) {
		if (0 == which) {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("start", new PlaceInfo(selected(activity), false)));
			activity.finish();
		} else if (1 == which) {
			if (activity.mapView == null || activity.stationList.getVisibility() == View.VISIBLE) {
				activity.showMapView();
			}
			activity.searchWalk();
		}
		return which < 2;
	}
}
