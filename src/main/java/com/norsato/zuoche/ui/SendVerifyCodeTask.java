/*
 * Requests a voice or SMS verification code for UserRegisterActivity; params must be a String
 * array of mobile, code and key, in that order. getCodeView is disabled for the request and
 * re-enabled only on failure. On success the task toasts the server message, stores a timestamp
 * and starts a 60-second countdown, and onFinish always reloads the captcha using captchaKey.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import app.cache.core.CodecUtil;
import com.umeng.analytics.MobclickAgent;

class SendVerifyCodeTask extends LoadingTask {
	boolean voice;
	String mobile;
	String code;
	String key;
	String resultMessage;
	final UserRegisterActivity userRegisterActivity;

	public SendVerifyCodeTask(UserRegisterActivity a, Activity ua, boolean v) {
		super(a, ua, "请稍候", true);
		userRegisterActivity = a;
		voice = v;
	}

	@Override
	protected void onFinish() {
		new CaptchaLoadTask3(userRegisterActivity, userRegisterActivity).execute(new String[]{userRegisterActivity.captchaKey});
	}

	@Override
	protected void onFailure() {
		userRegisterActivity.getCodeView.setClickable(true);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String[] task = ((String[]) params);
		mobile = task[0];
		code = task[1];
		key = task[2];
		// Voice requests use category 0 and text-message requests use category 1.
		int smsCodeCategory = 0;
		if (voice) {
			MobclickAgent.onEvent(userRegisterActivity, "event_get_voice_vcode");
		} else {
			smsCodeCategory = 1;
			MobclickAgent.onEvent(userRegisterActivity, "event_get_code");
		}
		resultMessage = ((CityVisibility) userRegisterActivity.systemManager).requestSmsCode(mobile, smsCodeCategory, code, key);
		// Any non-empty server message counts as success, and the same message becomes the toast.
		return !CodecUtil.isNullOrEmpty(resultMessage);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		userRegisterActivity.getCodeView.setClickable(false);
	}

	@Override
	protected void onSuccess() {
		userRegisterActivity.showToast(resultMessage);
		// commit writes the current time under "reset_pass_verify" synchronously.
		userRegisterActivity.preferences.edit().putLong("reset_pass_verify", System.currentTimeMillis()).commit();
		// 60000 ms in total, ticking every 1000 ms.
		userRegisterActivity.countDownTimer = new VoiceCodeCountdownTimer(userRegisterActivity, 1000 * 60, 1000);
		userRegisterActivity.countDownTimer.start();
	}

}
