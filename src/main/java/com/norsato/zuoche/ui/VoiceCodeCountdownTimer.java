/*
 * Countdown for the code resend button on registration. Each tick shows the whole seconds left,
 * followed by grey "重新发送" text. At the end the button is reset to offer a voice code and made
 * clickable again.
 */
package com.norsato.zuoche.ui;

import android.os.CountDownTimer;
import android.text.Html;

import com.norsato.ui.app.AppUtils;

class VoiceCodeCountdownTimer extends CountDownTimer {
    private final UserRegisterActivity activity;

    public VoiceCodeCountdownTimer(UserRegisterActivity registeractivity, long totalMillis, long countDownInterval) {
        super(totalMillis, countDownInterval);
        activity = registeractivity;
    }

    @Override
    public void onFinish() {
        // A fresh tag object replaces the view's previous tag each time the countdown ends.
        activity.getCodeView.setTag(new Object());
        activity.getCodeView.setText("发送语音验证码");
        activity.getCodeView.setClickable(true);
        activity.countDownTimer.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left shows as 59.
        activity.getCodeView.setText(Html.fromHtml(millisUntilFinished / 1000 + AppUtils.colorText("重新发送", "#c1c1c1")));
    }

}
