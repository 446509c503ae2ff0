package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;

/**
 * One-shot retry a second after the destination screen opens: looks up the city from the location
 * only when neither the intent nor an earlier lookup supplied one.
 */
class SearchDelayRunnable implements Runnable {
	final SearchDestActivity activity;

	SearchDelayRunnable(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (CodecUtil.isNullOrEmpty(activity.city) && CodecUtil.isNullOrEmpty(activity.localCity)
				&& activity.location != null) {
			SearchDestActivity.startSearchThread(activity, CodecUtil.toString(activity.searchEdit.getText()),
					activity.location.toString());
		}
	}
}
