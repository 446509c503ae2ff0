/*
 * Logs in with an account and password on a background thread. The login call returns an error
 * message, and null or empty means success. On failure that message is shown as a toast. On
 * success it logs an analytics event, starts push polling and closes the screen with RESULT_OK.
 * The activity's loggingIn flag is raised in onPreExecute and cleared in onFinish.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import app.util.CommonUtils;
import com.norsato.service.PushService;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import app.cache.core.CodecUtil;
import com.umeng.analytics.MobclickAgent;

class LoginTask extends LoadingTask {
    final LoginActivity activity;
    private String account = "";
    /**
     * Set in doInBackground and shown by onFailure, so it holds the message from the most recent
     * attempt.
     */
    private String loginResult;

    public LoginTask(LoginActivity activity, Activity appActivity) {
        super(activity, appActivity, "登录中", true);
        this.activity = activity;
    }

    @Override
    protected void onFinish() {
        activity.loggingIn = false;
    }

    @Override
    protected void onFailure() {
        activity.showToast(loginResult);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String[] params = (String[]) objects;
        // params must hold the account first and the password second.
        account = params[0];

        // 返回为空表示登录成功，否则为错误信息
        loginResult = ((CityVisibility) activity.systemManager).loginWithPassword(account, params[1]);
        if (CodecUtil.isNullOrEmpty(loginResult)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loggingIn = true;
    }

    @Override
    protected void onSuccess() {
        MobclickAgent.onEvent(activity, "event_succ_login");

        activity.showToast("登录成功");

        // Five minutes in milliseconds: 5 * 60000 = 300000.
        int triggerAtMillis = 5 * 60000;
        CommonUtils.startPollingService(activity, triggerAtMillis, PushService.class, "com.norsato.zuoche.push");

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.exitAnimation();
    }

}
