/*
 * Sets the user's nickname in the background while a "设置中" loading indicator is shown, then
 * reports the outcome with a toast. doInBackground keeps the name in a field so onSuccess can pass
 * it to onNicknameChanged.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.impl.UserManager;

class SetNicknameTask extends LoadingTask {

    String name;
    final EditUserInfoActivity editActivity;

    public SetNicknameTask(EditUserInfoActivity activity, Activity context) {
        super(activity, context, "设置中", true);
        editActivity = activity;
    }

    @Override
    protected void onFailure() {
        editActivity.showToast("抱歉呀，亲，昵称设置失败了");
    }

    @Override
    protected Object doInBackground(Object... params) {
        name = ((String[]) params)[0];
        UserService userService = editActivity.userManager;
        // Only the nickname is sent; the other two arguments are empty strings.
        return ((UserManager) userService).modifyUserInfo(name, "", "");
    }

    @Override
    protected void onSuccess() {
        editActivity.showToast("昵称设置成功了");
        editActivity.onNicknameChanged(name);
    }
}
