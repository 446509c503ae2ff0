package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard of the destination search box when the list is touched.
 */
class TouchRunnable implements Runnable {
	final SearchDestActivity activity;

	TouchRunnable(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
	}
}
