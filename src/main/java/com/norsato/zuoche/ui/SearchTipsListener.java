package com.norsato.zuoche.ui;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * Input tips for the destination. They replace the list only when the POI suggestion failed or
 * found nothing, so found POIs are never overwritten.
 */
class SearchTipsListener implements Inputtips.InputtipsListener {
	final SearchDestActivity activity;
	final boolean noResult;
	final String keyword;

	SearchTipsListener(SearchDestActivity activity, boolean noResult, String keyword) {
		this.activity = activity;
		this.noResult = noResult;
		this.keyword = keyword;
	}

	@Override
	public void onGetInputtips(List<Tip> list, int rCode) {
		if (list != null && list.size() > 0) {
			if (noResult || activity.pois == null || activity.pois.size() <= 0) {
				FragmentBaseActivity.showViews(activity.foundView, activity.historyListView);
				FragmentBaseActivity.hideViews(activity.notFoundView, activity.clearHistoryText);
				activity.historyListView.setAdapter(activity.tipAdapter);
				activity.tipAdapter.setData(list);
			}
		} else if (noResult) {
			// An empty answer after a failed suggestion is asked again once per screen; later
			// misses show the not-found view.
			if (activity.firstShow) {
				activity.firstShow = false;
				SearchDestActivity.requestInputTips(activity, keyword, true);
			} else {
				FragmentBaseActivity.showViews(activity.notFoundView);
				FragmentBaseActivity.hideViews(activity.foundView);
			}
		}
	}
}
