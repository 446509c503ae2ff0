/*
 * Resets the account password in the background using a verification message. The account and the
 * new password arrive as the first two task parameters, and the message id is read from the
 * launching intent's "extra_value" extra. On success it shows a toast, starts push polling and
 * closes the screen with RESULT_OK.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import app.util.CommonUtils;
import com.norsato.service.PushService;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class KeyGuideSaveTask extends LoadingTask {
    final KeyGuideActivity activity;
    String password;
    String account;

    public KeyGuideSaveTask(KeyGuideActivity activity,
                            Activity appActivity) {
        super(activity, appActivity, "设置中", true);
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Callers must pass at least two strings, account then password; fewer throws
        // ArrayIndexOutOfBoundsException.
        String[] params = (String[]) objects;
        account = params[0];
        password = params[1];

        String messageId = activity.getIntent().getStringExtra("extra_value");
        return ((CityVisibility) activity.systemManager).resetPasswordByVerify(account, password, messageId);
    }

    @Override
    protected void onSuccess() {
        activity.showToast("设置成功");

        // 5 * 60000 = 300000 milliseconds, i.e. five minutes, passed as the polling trigger time.
        int triggerAtMillis = 5 * 60000;
        CommonUtils.startPollingService(activity, triggerAtMillis, PushService.class, "com.norsato.zuoche.push");

        // 关闭页面
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.exitAnimation();
    }
}
