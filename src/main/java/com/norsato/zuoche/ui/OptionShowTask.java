package com.norsato.zuoche.ui;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and shows the option panel's head on the UI thread.
 */
class OptionShowTask extends TimerTask {
	final SearchDestActivity activity;

	OptionShowTask(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentBaseActivity.showViews(activity.optionHead);
			}
		});
	}
}
