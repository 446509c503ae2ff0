/*
 * A TimerTask that asks the input method manager to show the soft keyboard for
 * SearchCourseActivity's searchInput. Flags of 0 set neither SHOW_IMPLICIT nor SHOW_FORCED.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask2 extends TimerTask {
	final SearchCourseActivity searchCourseActivity;

	ShowKeyboardTask2(SearchCourseActivity a) {
		searchCourseActivity = a;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) searchCourseActivity.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchCourseActivity.searchInput, 0);
	}
}
