/*
 * Counts down on FindKeyMobileActivity's send-code view, showing the remaining seconds followed by
 * grey resend text. On finish it re-enables the view with the voice-code label and a fresh tag
 * object.
 */
package com.norsato.zuoche.ui;

import android.os.CountDownTimer;
import android.text.Html;

import com.norsato.ui.app.AppUtils;

class ResendCodeTimer extends CountDownTimer {
	final FindKeyMobileActivity findKeyMobileActivity;

	public ResendCodeTimer(FindKeyMobileActivity a, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		findKeyMobileActivity = a;
	}

	@Override
	public void onFinish() {
		findKeyMobileActivity.sendCodeView.setTag(new Object());
		findKeyMobileActivity.sendCodeView.setText("发送语音验证码");
		findKeyMobileActivity.sendCodeView.setClickable(true);
		findKeyMobileActivity.countDownTimer.cancel();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms displays 59.
		findKeyMobileActivity.sendCodeView.setText(Html.fromHtml(String.valueOf(millisUntilFinished / 1000) + AppUtils.colorText("重新发送", "#c1c1c1")));
	}
}
