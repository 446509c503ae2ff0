package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and asks for the keyboard on the destination search box.
 */
class InputFocusTask extends TimerTask {
	final SearchDestActivity activity;

	InputFocusTask(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.searchEdit, 0);
	}
}
