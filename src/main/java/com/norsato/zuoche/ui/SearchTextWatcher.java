/*
 * Switches the search screen between its normal view and its match view as the query text changes,
 * and passes non-empty keywords to an InputTipsWorker running on its own thread. An empty keyword
 * shows the normal view and hides the match and not-found views. Otherwise the match view is shown
 * and the worker receives the city and the keyword.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.cache.core.CodecUtil;
import com.norsato.ui.app.AppUtils;

class SearchTextWatcher implements TextWatcher{

	final SearchActivity searchActivity;
	
	SearchTextWatcher(SearchActivity activity){
		searchActivity=activity;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		final String keyword = AppUtils.toText(s.toString());
		if (CodecUtil.isNullOrEmpty(keyword)) {
			searchActivity.showViews(searchActivity.normalView);
			searchActivity.hideViews(searchActivity.matchView, searchActivity.noFoundView);
		} else {
			searchActivity.showViews(searchActivity.matchView);
			searchActivity.hideViews(searchActivity.normalView);
			// the tips worker thread is started lazily on first input
			if (searchActivity.searchThread == null) {
				searchActivity.searchTask = new InputTipsWorker(
						searchActivity);
				searchActivity.searchThread = new Thread(
						searchActivity.searchTask);
				searchActivity.searchThread.start();
			}

			// A null or empty cityName falls back to defaultCity; for example, cityName ""
			// searches in defaultCity.
			String searchCity = !CodecUtil.isNullOrEmpty(searchActivity.cityName) ? searchActivity.cityName
					: searchActivity.defaultCity;
			searchActivity.searchTask.setQuery(searchCity, keyword);
		}
	}

}
