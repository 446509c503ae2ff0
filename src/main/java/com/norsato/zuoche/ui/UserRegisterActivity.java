/*
 * Runs one screen for both mobile registration and mobile login. The user enters a mobile number
 * and solves an image captcha to request a verification code, then submits the number with that
 * code. Taps on the captcha image, the get-code view and the submit button all go through onClick,
 * which hands the work to CaptchaLoadTask3, SendVerifyCodeTask or RegisterLoginTask. A send time
 * saved in preferences lets a reopened screen resume the resend countdown, and onDestroy stops
 * both timers that onCreate may start.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.service.PushService;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.Timer;

import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;
import app.util.CommonUtils;

/**
 * Mobile register or mobile login with a text or voice code. "extra_value" picks the mode:
 * "register" or "mobile_login". An OK result finishes this screen.
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    ClearEditText mobileEdit;
    private ClearEditText captchaEdit;
    private ClearEditText codeEdit;
    ImageView captchaImage;
    TextView getCodeView;
    private TextView submitButton;
    Bitmap captchaBitmap;
    KeyedImage appState;
    /**
     * Key of the current captcha, sent with each captcha reload and with each code request; it
     * starts empty, and the first captcha load in onCreate also passes an empty key.
     */
    String captchaKey = "";
    VoiceCodeCountdownTimer countDownTimer;
    private Timer keyboardTimer;
    /**
     * While true, attemptRegister returns before it starts another RegisterLoginTask.
     */
    boolean submitting = false;
    /**
     * True only when extra_value is exactly "register"; any other value, null included, selects
     * mobile login.
     */
    boolean isRegisterMode;
    String action;

    /**
     * Checks run in order: network, mobile, code, then the in-flight flag.
     */
    final void attemptRegister(String mobile) {
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = AppUtils.toText(codeEdit.getEditableText());
        // Each failed check returns at once, so only the first problem is flagged; a non-empty
        // checkMobile result is the message shown for a malformed number.
        if (CodecUtil.isNullOrEmpty(mobile)) {
            mobileEdit.shake();
            return;
        } else if (!CodecUtil.isNullOrEmpty(AppUtils.checkMobile(mobile))) {
            mobileEdit.shakeWithMessage(AppUtils.checkMobile(mobile));
            return;
        }
        if (CodecUtil.isNullOrEmpty(code)) {
            codeEdit.shake();
            return;
        }
        // The in-flight flag is checked last, so invalid fields are still flagged while a submit
        // is running, but no second task starts.
        if (submitting)
            return;
        new RegisterLoginTask(this, this, mobile, code).execute();
    }

    /**
     * Same push polling as LoginTask: every 5 minutes.
     */
    final void startPushService() {
        // 5 * 60000 is 300000 ms, the polling interval passed for the push service.
        CommonUtils.startPollingService(this, 5 * 60000, PushService.class, "com.norsato.zuoche.push");
    }

    @Override
    public void onClick(View view) {
        // The mobile text is read on every click, but only the get-code and submit branches use
        // it.
        String mobile = AppUtils.toText(mobileEdit.getEditableText());
        if (view == captchaImage) {
            // A tap on the captcha image reloads it with the current captcha key.
            new CaptchaLoadTask3(this, this).execute(new String[]{captchaKey});
        } else if (view == getCodeView) {
            String captcha = AppUtils.toText(captchaEdit.getEditableText());
            if (CodecUtil.isNullOrEmpty(mobile)) {
                mobileEdit.shake();
            } else if (!CodecUtil.isNullOrEmpty(AppUtils.checkMobile(mobile))) {
                mobileEdit.shakeWithMessage(AppUtils.checkMobile(mobile));
            } else if (CodecUtil.isNullOrEmpty(captcha)) {
                captchaEdit.shake();
            } else {
                // The countdown sets a tag when it ends; from then on the code is sent by voice.
                boolean voice = getCodeView.getTag() != null;
                new SendVerifyCodeTask(this, this, voice).execute(new String[]{mobile, captcha, captchaKey});
            }
        } else if (view == submitButton) {
            attemptRegister(mobile);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is KeyGuideActivity, opened by RegisterLoginTask after a token login.
        if (requestCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
            exitAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_view);
        action = getIntent().getStringExtra("extra_value");
        isRegisterMode = "register".equals(action);
        setupHeader(isRegisterMode ? "注册" : "手机号登录", true);
        mobileEdit = (ClearEditText) findViewById(R.id.user_register_view_mobile);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        captchaEdit = (ClearEditText) findViewById(R.id.find_key_view_code);
        captchaImage = (ImageView) findViewById(R.id.user_login_view_code_img);
        codeEdit = (ClearEditText) findViewById(R.id.user_register_view_password);
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setOnKeyListener(new RegisterEnterKeyListener(this));
        getCodeView = (TextView) findViewById(R.id.user_register_view_code);
        submitButton = (TextView) findViewById(R.id.user_login_view_btn);
        captchaImage.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Only these three theme colours get a matching button background; any other colour keeps
        // the layout's default.
        if (themeColor.equals("#55c677")) {
            submitButton.setBackgroundResource(R.drawable.btn_green);
        } else if (themeColor.equals("#dd3f5e")) {
            submitButton.setBackgroundResource(R.drawable.btn_red);
        } else if (themeColor.equals("#3398CC")) {
            submitButton.setBackgroundResource(R.drawable.btn_blue);
        }
        // The keyboard task runs once, 998 ms after creation, on the timer's thread; onDestroy
        // cancels the timer if the screen closes first.
        keyboardTimer = new Timer();
        keyboardTimer.schedule(new RegisterShowKeyboardTask(this), 998);
        new CaptchaLoadTask3(this, this).execute(new String[]{""});
        // Resumes the resend countdown if a code was sent less than a minute ago.
        long left = 60000 - (System.currentTimeMillis() - preferences.getLong("reset_pass_verify", 0));
        // Example: a code sent 20000 ms ago gives left = 40000, so a 40-second countdown with 1000
        // ms ticks starts and get-code stays unclickable. With no saved time the stored value
        // defaults to 0, left is far below zero and no countdown starts.
        if (left > 1000) {
            countDownTimer = new VoiceCodeCountdownTimer(this, left, 1000);
            countDownTimer.start();
            getCodeView.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network check runs on every resume, not only at creation.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED lets the caller tell a back press from the RESULT_OK that
        // onActivityResult sends after a login.
        setResult(Activity.RESULT_CANCELED);
        finish();
        exitAnimation();
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so that neither the countdown nor the keyboard task touches
        // the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (keyboardTimer != null) {
            keyboardTimer.cancel();
        }
        super.onDestroy();
    }
}
