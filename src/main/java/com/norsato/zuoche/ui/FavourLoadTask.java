/*
 * Loads the user's favourite courses in the background for MineFavourActivity. onPreExecute shows
 * a "please wait" tip, and doInBackground fetches the courses through the user manager. On success
 * the list goes to the course adapter and the list view replaces the tip. On failure the tip shows
 * a "no favourites" message and the list is hidden.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.impl.UserManager;

import com.norsato.util.StringUtils;

import java.util.List;

class FavourLoadTask extends LoadingTask {
	private List list;

	final MineFavourActivity mineFavourActivity;

	public FavourLoadTask(MineFavourActivity activity, Activity context) {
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
		list = ((UserManager) mineFavourActivity.userManager).getCourses();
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
		mineFavourActivity.courseAdapter.setData(list);
		mineFavourActivity.showViews(mineFavourActivity.listView);
		mineFavourActivity.hideViews(mineFavourActivity.tipView);
	}
}
