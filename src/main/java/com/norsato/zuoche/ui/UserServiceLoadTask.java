/*
 * Loads FQA categories and common FQAs from the activity's route manager in the background and
 * passes both lists to showFqaLists.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.List;

class UserServiceLoadTask extends LoadingTask {
    List firstItems;
    List secondItems;
    final UserServiceActivity userServiceActivity;

    public UserServiceLoadTask(UserServiceActivity activity, Activity context ) {
        super(activity, context, "加载中", true);
        this.userServiceActivity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] arrPram = (String[]) params;
        this.firstItems = ((FqaRepository) this.userServiceActivity.routeManager).fetchCategories();
        this.secondItems = ((FqaRepository) this.userServiceActivity.routeManager).fetchCommonFqas();
        // The result is always true, so both lists are passed on even when they are empty.
        return true;
    }

    @Override
    protected void onSuccess() {
        UserServiceActivity.showFqaLists(this.userServiceActivity, this.firstItems, this.secondItems);
    }
}
