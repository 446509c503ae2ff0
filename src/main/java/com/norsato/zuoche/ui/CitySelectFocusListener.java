/*
 * Shows the city search view while the watched view has focus, and hides it when focus leaves.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.ui.app.FocusChangeCallback;

class CitySelectFocusListener implements FocusChangeCallback {
	final CitySelectActivity activity;
	CitySelectFocusListener(CitySelectActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.showSearch();
		} else {
			activity.hideSearch();
		}
	}
}
