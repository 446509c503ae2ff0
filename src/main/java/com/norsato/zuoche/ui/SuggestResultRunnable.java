package com.norsato.zuoche.ui;

/**
 * Puts the suggested POIs into the destination screen's list; runs on the UI thread.
 */
class SuggestResultRunnable implements Runnable {
	final SearchDestActivity activity;

	SuggestResultRunnable(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.historyListView.setAdapter(activity.poiAdapter);
		activity.poiAdapter.setData(activity.pois);
	}
}
