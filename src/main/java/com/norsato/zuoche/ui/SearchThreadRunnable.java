package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import geo.CityEntry;

/**
 * Looks up the city of an address (a point's string form) and, when one is found and the keyword
 * is not empty, searches the keyword in it. getLocateCity blocks, so this runs on its own thread.
 */
class SearchThreadRunnable implements Runnable {
	final SearchDestActivity activity;
	final String keyword;
	final String address;

	SearchThreadRunnable(SearchDestActivity activity, String keyword, String address) {
		this.activity = activity;
		this.keyword = keyword;
		this.address = address;
	}

	@Override
	public void run() {
		CityEntry found = activity.trafficService.getLocateCity(address);
		if (found != null) {
			activity.localCity = found.getName();
			if (!CodecUtil.isNullOrEmpty(keyword)) {
				SearchDestActivity.startSuggestThread(activity, keyword, activity.localCity);
			}
		}
	}
}
