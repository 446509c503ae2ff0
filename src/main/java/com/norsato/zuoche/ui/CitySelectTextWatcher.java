/*
 * Refreshes the city suggestion list after each edit of the search box, and stores the typed text
 * as the activity's selected city.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.cache.core.CodecUtil;
import com.norsato.zuoche.system.account.CityVisibility;

import java.util.List;

class CitySelectTextWatcher implements TextWatcher {
	final CitySelectActivity activity;
	
	CitySelectTextWatcher(CitySelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The untrimmed text is stored first, so an empty box sets selectedCity to an empty
		// string.
		activity.selectedCity = s.toString();
		if (!CodecUtil.isNullOrEmpty(activity.selectedCity)) {
			List result = ((CityVisibility) activity.systemManager)
					.searchStationsByKeyword(activity.selectedCity);
			activity.suggestAdapter.list=result;
			activity.suggestAdapter.notifyDataSetChanged();
		} else {
			// Empty input empties the current list in place.
			activity.suggestAdapter.list.clear();
			activity.suggestAdapter.notifyDataSetChanged();
		}
	}
}
