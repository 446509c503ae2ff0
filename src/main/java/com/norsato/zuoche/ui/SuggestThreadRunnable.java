package com.norsato.zuoche.ui;

/**
 * Starts a POI suggestion task for the keyword in the city. The thread only posts back to the UI
 * thread, where the task is built and started; only the latest task's result sets the list.
 */
class SuggestThreadRunnable implements Runnable {
	final SearchDestActivity activity;
	final String keyword;
	final String cityName;

	SuggestThreadRunnable(SearchDestActivity activity, String keyword, String cityName) {
		this.activity = activity;
		this.keyword = keyword;
		this.cityName = cityName;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchDestActivity.PoiSuggestTask task = activity.new PoiSuggestTask(activity);
				task.setKeyword(keyword);
				task.setCity(cityName);
				activity.currentSuggestTask = task;
				task.execute();
			}
		});
	}
}
