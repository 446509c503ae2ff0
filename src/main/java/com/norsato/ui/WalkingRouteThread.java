package com.norsato.ui;

import android.os.SystemClock;
import android.widget.Toast;

import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

/**
 * A walking search the search module could not send is sent once more a second later; when that
 * fails too, the wait ends with a toast.
 */
final class WalkingRouteThread extends Thread {
	private final AroundActivity activity;
	private final PlanNode start;
	private final PlanNode end;

	WalkingRouteThread(AroundActivity activity, PlanNode start, PlanNode end) {
		this.activity = activity;
		this.start = start;
		this.end = end;
	}

	@Override
	public void run() {
		SystemClock.sleep(1000);
		if (!activity.routeSearch.walkingSearch(new WalkingRoutePlanOption().from(start).to(end))) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.progressDialog.dismiss();
					Toast.makeText(activity, "找不到步行路线", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
