package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import location.LocationListener;
import location.LocationResult;

/**
 * Fills "我的位置" of the destination screen from each fix. The first fix, when no city came with
 * the intent, also looks up the city and searches the typed text in it.
 */
class SearchDestLocationListener implements LocationListener {
	final SearchDestActivity activity;

	SearchDestLocationListener(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(LocationResult result) {
		SearchDestActivity.updateLocation(activity, result.longitude, result.latitude, result.name);
		if (activity.firstLoad && CodecUtil.isNullOrEmpty(activity.city)) {
			activity.firstLoad = false;
			SearchDestActivity.startSearchThread(activity, CodecUtil.toString(activity.searchEdit.getText()),
					activity.location.toString());
		}
	}

	@Override
	public String getKey() {
		return SearchDestActivity.class.getSimpleName();
	}

	@Override
	public boolean isRunning() {
		return true;
	}

	@Override
	public boolean isStopped() {
		return false;
	}
}
