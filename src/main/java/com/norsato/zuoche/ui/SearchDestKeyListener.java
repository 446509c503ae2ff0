package com.norsato.zuoche.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter on the destination search box starts the search.
 */
class SearchDestKeyListener implements View.OnKeyListener {
	final SearchDestActivity activity;

	SearchDestKeyListener(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on Enter key-up, so one press searches once. Returning false lets the view
		// still handle the key.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			activity.startSearch();
		}
		return false;
	}
}
