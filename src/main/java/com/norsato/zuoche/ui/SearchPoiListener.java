package com.norsato.zuoche.ui;

import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

/**
 * Shows the map search's POIs for the destination. A reply to a query that a newer search has
 * replaced is dropped.
 */
class SearchPoiListener implements PoiSearch.OnPoiSearchListener {
	final SearchDestActivity activity;

	SearchPoiListener(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0 && result != null && activity.poiQuery.equals(result.getQuery())) {
			activity.poiResult = result;
			List items = result.getPois();
			if (items != null && items.size() > 0) {
				FragmentBaseActivity.showViews(activity.foundView, activity.historyListView);
				FragmentBaseActivity.hideViews(activity.notFoundView, activity.clearHistoryText);
				activity.historyListView.setAdapter(activity.poiItemAdapter);
				activity.poiItemAdapter.setData(items);
			}
		}
	}
}
