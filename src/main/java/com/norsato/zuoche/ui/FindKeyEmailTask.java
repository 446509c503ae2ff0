/*
 * Submits a password-reset email request with three parameters in this order: captcha answer,
 * captcha id and address. A null or empty message from sendResetEmail counts as success. Any other
 * text is kept as the error and shown on failure, after which CaptchaLoadTask2 loads a new captcha
 * for the same captcha id. Success sets RESULT_OK and closes the activity.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import app.cache.core.CodecUtil;

class FindKeyEmailTask extends LoadingTask {
    private String resultMessage;
    final FindKeyEmailActivity findKeyEmailActivity;

    public FindKeyEmailTask(FindKeyEmailActivity activity, Activity context) {
        super(activity, context, "提交中", true);
        findKeyEmailActivity = activity;
    }

    @Override
    protected void onFailure() {
        findKeyEmailActivity.showToast(resultMessage);
        findKeyEmailActivity.codeImage.setEnabled(true);
        CaptchaLoadTask2 task = new CaptchaLoadTask2(findKeyEmailActivity, findKeyEmailActivity, findKeyEmailActivity.captchaId);
        task.execute(new String[]{findKeyEmailActivity.captchaId});
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String[] params = (String[]) objects;
        String captchaCode = params[0];
        String captchaId = params[1];
        String email = params[2];
        resultMessage = ((CityVisibility)findKeyEmailActivity.systemManager).sendResetEmail(captchaCode, captchaId, email);
        // A null or empty reply yields true. Any non-empty reply yields false and stays in
        // resultMessage for onFailure to show.
        return CodecUtil.isNullOrEmpty(resultMessage) ? true : false;
    }

    @Override
    protected void onSuccess() {
        findKeyEmailActivity.showToast("邮件发送成功，请登录您的邮箱查看密码..");
        findKeyEmailActivity.codeImage.setEnabled(false);
        findKeyEmailActivity.setResult(Activity.RESULT_OK);
        findKeyEmailActivity.finish();
        findKeyEmailActivity.exitAnimation();
    }
}
