/*
 * Recovers a password by email with an image captcha. onCreate loads a captcha through
 * CaptchaLoadTask2, and tapping the image loads a new one. Submit checks the mail address and
 * code, then sends mail, code and captchaId to FindKeyEmailTask. Of the captcha fields, only
 * captchaId is read here, when loading and when submitting.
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
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.cache.core.CodecUtil;

/**
 * 通过邮箱找回密码
 */
public class FindKeyEmailActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText mailEdit;
    private ClearEditText codeEdit;
    private TextView submitButton;
    ImageView codeImage;
    /**
     * Filled from the current user's color at the start of onCreate, before the button tinting
     * below reads it.
     */
    private String themeColor;
    KeyedImage captchaInfo;/*验证码信息*/
    Bitmap captchaBitmap;/*验证码图片*/
    /**
     * Starts as the empty string and is passed to every captcha load and to the submit task.
     */
    String captchaId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_key_view_third_mail);

        themeColor = ((CityVisibility)systemManager).getUserColor();
        setupHeader("找回密码", true);
        mailEdit = (ClearEditText) findViewById(R.id.find_key_view_mail);
        codeEdit = (ClearEditText) findViewById(R.id.find_key_view_code);
        // The phone input type brings up a numeric-style keypad for the captcha code.
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        submitButton = (TextView) findViewById(R.id.user_login_view_btn);
        submitButton.setOnClickListener(this);
        codeImage = (ImageView) findViewById(R.id.user_login_view_code_img);
        codeImage.setOnClickListener(this);
        // Colors other than these three keep the layout's default button background.
        if(themeColor.equals("#55c677")){
            submitButton.setBackgroundResource(R.drawable.btn_green);
        }else if(themeColor.equals("#dd3f5e")){
            submitButton.setBackgroundResource(R.drawable.btn_red);
        }else if(themeColor.equals("#3398CC")){
            submitButton.setBackgroundResource(R.drawable.btn_blue);
        }
        new CaptchaLoadTask2(this,this,captchaId).execute(new String[0]);
    }

    @Override
    public void onClick(View v) {
        // Each tap on the image requests a fresh captcha with the current captchaId.
        if(v==codeImage){
            new CaptchaLoadTask2(this,this,captchaId).execute(new String[0]);
        }else if (v == submitButton) {
            String mail = AppUtils.toText(mailEdit.getEditableText());
            String code = AppUtils.toText(codeEdit.getEditableText());
            // Checks run in order: empty mail, badly formed mail, empty code. The first failure
            // marks its field and stops, so at most one error shows.
            if (CodecUtil.isNullOrEmpty(mail)) {
                mailEdit.shake();
                return;
            }
            if (!AppUtils.isValidEmail(mail)) {
                mailEdit.shakeWithMessage("再仔细检查一下邮箱有没有错误");
                return;
            }
            if (CodecUtil.isNullOrEmpty(code)) {
                codeEdit.shake();
                return;
            }
            // captchaId is read at submit time, so it goes out with whatever value the field holds
            // when the button is tapped.
            new FindKeyEmailTask(this, this).execute(
                    new String[]{
                            mail, code,captchaId
                    }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isNetworkAvailable(this)){
            Toast.makeText(this,"无网络连接",Toast.LENGTH_SHORT).show();
        }
    }
}
