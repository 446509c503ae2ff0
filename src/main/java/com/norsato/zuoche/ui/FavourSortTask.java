/*
 * Loads the user's favourite POIs for MineFavourActivity and sorts them off the UI thread before
 * display. It shows a "please wait" tip first. Afterwards it either puts the sorted list in the
 * POI adapter and shows the list, or shows a "no favourites" tip and hides the list.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.impl.UserManager;

import com.norsato.util.StringUtils;

import java.util.Collections;
import java.util.List;

class FavourSortTask extends LoadingTask {
	private List list;

	final MineFavourActivity mineFavourActivity;

	public FavourSortTask(MineFavourActivity activity, Activity context) {
		super(activity, context, "", true);
		mineFavourActivity = activity;
	}

	@Override
	protected void onFailure() {
		mineFavourActivity.showViews(mineFavourActivity.tipView);
		mineFavourActivity.hideViews(mineFavourActivity.listView);
		mineFavourActivity.tipView.setText("暂无收藏数据");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String[] values = (String[]) params;
		list = ((UserManager) mineFavourActivity.userManager).getPois();
		// The list from getPois is sorted in place with PoiComparator2, built from the activity.
		// This happens before the emptiness check, so the adapter receives items already in order.
		Collections.sort(list, new PoiComparator2(mineFavourActivity));
		return !StringUtils.isEmpty(list);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mineFavourActivity.showViews(mineFavourActivity.tipView);
		mineFavourActivity.tipView.setText("请稍候");
	}

	@Override
	protected void onSuccess() {
		// The sorted list from doInBackground goes to the POI adapter here.
		mineFavourActivity.poiAdapter.setData(list);
		mineFavourActivity.showViews(mineFavourActivity.listView);
		mineFavourActivity.hideViews(mineFavourActivity.tipView);
	}
}
