/*
 * Timer task that asks the input method service to show the soft keyboard for the place search
 * box, with no flags.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class PoiSelectKeyboardTask extends TimerTask {
	final PoiSelectActivity activity;

	PoiSelectKeyboardTask(PoiSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager inputManager = (InputMethodManager) activity.searchEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(activity.searchEditText, 0);
	}
}
