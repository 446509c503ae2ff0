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
        favourActivity.showView(favourActivity.tipView);
        favourActivity.hideView(favourActivity.listView);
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
        favourActivity.showView(favourActivity.tipView);
        favourActivity.tipView.setText("请稍候");
    }

    @Override
    protected void onSuccess() {
        favourActivity.planAdapter.setList(list);
        favourActivity.showView(favourActivity.listView);
        favourActivity.hideView(favourActivity.tipView);
    }
}
