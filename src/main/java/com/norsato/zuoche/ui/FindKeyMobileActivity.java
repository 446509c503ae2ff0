/*
 * Recovers a password by phone number. The screen loads a code image, requests a verification code
 * once the phone number and image code pass checks, and submits the new password once both
 * password fields match and fall within the length range. Each network step runs as its own task
 * given this activity: FindKeyCodeLoadTask, FindKeyCodeTask and FindKeyMobileTask. A time stored
 * under reset_pass_verify lets a reopened screen resume the resend countdown, and onDestroy
 * cancels that timer.
 */
package com.norsato.zuoche.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.cache.core.CodecUtil;

/**
 * 手机号找回密码
 */
public class FindKeyMobileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Send-code view: its tag, tested only for null, becomes the flag given to FindKeyCodeTask,
     * and it is made unclickable while a resumed countdown runs.
     */
    TextView sendCodeView;
    private ClearEditText mobileInput, passwordInput;
    private ClearEditText codeInput;
    private ClearEditText oldPasswordInput;
    private ClearEditText newPasswordInput;
    private TextView submitButton;
    KeyedImage systemService;
    ImageView codeImage;
    Bitmap captchaBitmap;
    /**
     * Key sent along when the code image is reloaded and when a code is requested.
     */
    String verifyKey;
    ResendCodeTimer countDownTimer;

    private void startCountdown() {
        // The first code-image load passes an empty key, while later reloads from a tap on the
        // image pass verifyKey.
        new FindKeyCodeLoadTask(this, this).execute(new String[]{""});
        // Resume the resend countdown if a code was requested less than a minute ago
        long start = preferences.getLong("reset_pass_verify", 0);
        long current = System.currentTimeMillis();
        // Example: a code requested 45 s ago gives left = 60000 - 45000 = 15000, so a
        // ResendCodeTimer is built with 15000 and 1000. With no stored time, start is 0, left is
        // far below zero and no timer starts.
        long left = 60000 - (current - start);
        // The test is against 1000 rather than 0, so one second or less remaining counts as
        // finished.
        if (left > 1000) {
            countDownTimer = new ResendCodeTimer(this, left, 1000);
            countDownTimer.start();
            sendCodeView.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        // All three fields are read on every click, even for views that don't use them.
        String mobile = AppUtils.toText(mobileInput.getEditableText());
        String password = AppUtils.toText(passwordInput.getEditableText());
        String code = AppUtils.toText(codeInput.getEditableText());
        if (view == codeImage) {
            new FindKeyCodeLoadTask(this, this).execute(new String[]{verifyKey});
        } else if (view == sendCodeView) {
            if (CodecUtil.isNullOrEmpty(mobile)) {
                mobileInput.shake();
            } else if (!AppUtils.isMobileNumber(mobile)) {
                mobileInput.shakeWithMessage("再仔细检查一下手机号有没有写错吧");
            } else if (CodecUtil.isNullOrEmpty(code)) {
                codeInput.shakeWithMessage("");
            } else {
                // Any object set as the tag makes the flag true; only a null tag makes it false.
                boolean need = sendCodeView.getTag() != null;
                new FindKeyCodeTask(this, this, need).execute(new String[]{mobile, code, verifyKey});
            }
        } else if (view == submitButton) {
            // Network is checked before any field check, so an offline tap never shakes a field.
            if (!isNetworkAvailable(FindKeyMobileActivity.this)) {
                showToast("咳咳~亲，检查您的网络是否连接");
                return;
            }
            if (CodecUtil.isNullOrEmpty(password)) {
                passwordInput.shake();
                return;
            }
            String old = AppUtils.toText(oldPasswordInput.getEditableText());
            String n = AppUtils.toText(newPasswordInput.getEditableText());
            String p = AppUtils.toText(passwordInput.getEditableText());
            // The old and new fields must equal each other, so in this code they act as a password
            // and its confirmation.
            if (CodecUtil.isNullOrEmpty(old)) {
                oldPasswordInput.shake();
            } else if (CodecUtil.isNullOrEmpty(n)) {
                newPasswordInput.shake();
            } else if (!old.equals(n)) {
                showToast("抱歉哦，亲，两次输入的密码不一样");
            } else if (n.length() < 6 || n.length() > 16) {
                showToast("抱歉哦，亲，请输入6~16位的密码");
            } else {
                // Arguments in order are the mobile number, the passwordInput text and the
                // confirmed new password. The mobile number is not checked again on this path.
                new FindKeyMobileTask(FindKeyMobileActivity.this, FindKeyMobileActivity.this)
                        .execute(new String[]{mobile, p, n});
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_key_view_third_mobile);
        setupHeader("找回密码", true);
        mobileInput = (ClearEditText) findViewById(R.id.find_key_view_mobile);
        passwordInput = (ClearEditText) findViewById(R.id.user_register_view_password);
        // The phone input type is also set on passwordInput and codeInput below, so those fields
        // use the phone keypad too.
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        passwordInput.setInputType(InputType.TYPE_CLASS_PHONE);
        sendCodeView = (TextView) findViewById(R.id.user_register_view_code);
        sendCodeView.setOnClickListener(this);
        oldPasswordInput = (ClearEditText) findViewById(R.id.find_key_view_old);
        newPasswordInput = (ClearEditText) findViewById(R.id.find_key_view_new);
        submitButton = (TextView) findViewById(R.id.user_login_view_btn);
        submitButton.setOnClickListener(this);
        codeInput = (ClearEditText) findViewById(R.id.find_key_view_code);
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setOnClickListener(this);
        codeImage = (ImageView) findViewById(R.id.user_login_view_code_img);
        codeImage.setOnClickListener(this);
        // Only three exact theme color strings get a matching button background. Any other value,
        // including the same color in lower case, keeps the layout's background.
        if (themeColor.equals("#55c677")) {
            submitButton.setBackgroundResource(R.drawable.btn_green);
        } else if (themeColor.equals("#dd3f5e")) {
            submitButton.setBackgroundResource(R.drawable.btn_red);
        } else if (themeColor.equals("#3398CC")) {
            submitButton.setBackgroundResource(R.drawable.btn_blue);
        }
        // This runs only after every view is bound, because startCountdown uses sendCodeView.
        startCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isNetworkAvailable(FindKeyMobileActivity.this)) {
            Toast.makeText(FindKeyMobileActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is null when no countdown was started, hence the check before cancelling.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
