/*
 * Starts a search when Enter is released in the search field while the input method is active.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchKeyListener implements View.OnKeyListener{

	final SearchActivity searchActivity;
	
	SearchKeyListener(SearchActivity activity) {
		searchActivity=activity;
	}
	 
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
			final InputMethodManager inputMgr = (InputMethodManager) v
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			boolean active = inputMgr.isActive();
			if (active && event.getAction() == KeyEvent.ACTION_UP) {
				searchActivity.startSearch();
			}
			// Every Enter event is consumed, key down included, so the search runs once, on key
			// up; when the input method is inactive, Enter is swallowed without searching.
			return true;
		}
		return false;
	}
	
}
