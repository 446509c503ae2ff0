/*
 * Requests a password-recovery code in the background and keeps the send button disabled while it
 * runs. A non-empty message from the server counts as success: it is shown, the send time is
 * stored under "reset_pass_verify", and a one-minute resend countdown starts. Otherwise the button
 * is re-enabled and a new captcha is loaded.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import app.cache.core.CodecUtil;

/**
 * Requests the password-recovery SMS (or voice) code for FindKeyMobileActivity.
 */
class FindKeyCodeTask extends LoadingTask {
	final FindKeyMobileActivity findKeyActivity;
	final boolean voice;
	String resultMessage;

	public FindKeyCodeTask(FindKeyMobileActivity activity, Activity context, boolean voice) {
		super(activity, context, "请稍候", true);
		this.findKeyActivity = activity;
		this.voice = voice;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		findKeyActivity.sendCodeView.setClickable(false);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String[] task = (String[]) params;
		// The voice flag picks the code category: 0 for a voice code, 1 for an SMS code.
		int smsCodeCategory = voice ? 0 : 1;
		resultMessage = ((CityVisibility) findKeyActivity.systemManager).verifyPasswordRecovery(task[0], smsCodeCategory, task[1], task[2]);
		// A null or empty reply is treated as failure.
		return !CodecUtil.isNullOrEmpty(resultMessage);
	}

	@Override
	protected void onFailure() {
		findKeyActivity.sendCodeView.setClickable(true);
		// A used captcha is replaced by a fresh one.
		new FindKeyCodeLoadTask(findKeyActivity, findKeyActivity).execute(new String[]{findKeyActivity.verifyKey});
	}

	@Override
	protected void onSuccess() {
		findKeyActivity.showToast(resultMessage);
		findKeyActivity.preferences.edit().putLong("reset_pass_verify", System.currentTimeMillis()).commit();
		// Counts down 60000 ms with a tick every 1000 ms, so 60 ticks in all.
		findKeyActivity.countDownTimer = new ResendCodeTimer(findKeyActivity, 1000 * 60, 1000);
		findKeyActivity.countDownTimer.start();
	}
}
