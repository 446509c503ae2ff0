/*
 * Submits a password change in the background under a "提交中" loading label. The result of
 * changePassword is read as a message: null or empty means success. Any other text is kept and
 * shown as the failure toast. On success, the user is told to sign in again and the activity's
 * onPasswordChanged is called.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

import app.cache.core.CodecUtil;

class EditPwdTask extends LoadingTask {
    private final EditUserPwdActivity activity;
    String oldPassword;
    String newPassword;
    String resultMessage;

    public EditPwdTask(EditUserPwdActivity activity, Activity context) {
        super(activity, context, "提交中", true);
        this.activity = activity;
    }

    @Override
    protected void onFailure() {
        activity.showToast(resultMessage);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params must really be a String[] holding the old password at index 0 and the new one at
        // index 1.
        String parm[] = (String[]) params;
        oldPassword = parm[0];
        newPassword = parm[1];

        resultMessage = ((CityVisibility) activity.systemManager).changePassword(oldPassword, newPassword);
        if (CodecUtil.isNullOrEmpty(resultMessage)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSuccess() {
        activity.showToast("密码修改成功，请用新密码重新登录..");
        activity.onPasswordChanged();
    }

}
