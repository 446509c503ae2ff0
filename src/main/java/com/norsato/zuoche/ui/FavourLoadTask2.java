/*
 * Loads saved plans from UserManager in the background and switches MineFavourActivity between a
 * tip text and the list. onPreExecute shows a waiting tip. doInBackground keeps the list in a
 * field and returns true only when it is non-empty. onSuccess binds that list and shows it, and
 * onFailure shows a no-favourites tip instead.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.impl.UserManager;
import com.norsato.util.StringUtils;

import java.util.List;

class FavourLoadTask2 extends LoadingTask {

    public FavourLoadTask2(MineFavourActivity activity, Activity context) {
        super(activity, context, "", true);
        this.favourActivity = activity;
    }

    private List list;
    final MineFavourActivity favourActivity;

    @Override
    protected void onFailure() {
        favourActivity.showViews(favourActivity.tipView);
        favourActivity.hideViews(favourActivity.listView);
        favourActivity.tipView.setText("暂无收藏数据");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] strings = (String[]) params;
        list = ((UserManager) favourActivity.userManager).getPlans();
        return !StringUtils.isEmpty(list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        favourActivity.showViews(favourActivity.tipView);
        favourActivity.tipView.setText("请稍候");
    }

    @Override
    protected void onSuccess() {
        favourActivity.planAdapter.setData(list);
        favourActivity.showViews(favourActivity.listView);
        favourActivity.hideViews(favourActivity.tipView);
    }
}
