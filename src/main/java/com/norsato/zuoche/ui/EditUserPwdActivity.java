/*
 * Changes the password of the logged-in user from the old password, a new password and a
 * confirmation. onClick validates the three fields in order and passes the old and new password to
 * EditPwdTask. onPasswordChanged then logs out, starts the push polling service again, makes the
 * system user current and closes with RESULT_OK. Back closes with RESULT_CANCELED. A one-shot
 * timer brings up the keyboard shortly after the screen opens.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.service.PushService;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.impl.UserManager;

import app.cache.core.CodecUtil;
import app.util.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码第一页，需要输入旧密码
 */
public class EditUserPwdActivity extends BaseActivity implements View.OnClickListener {
    ClearEditText oldPwdEdit;
    private ClearEditText newPwdEdit;
    private ClearEditText confirmPwdEdit;
    private TextView submitButton;

    // 密码修改成功：注销当前用户，换回默认用户后返回
    void onPasswordChanged() {
        ((CityVisibility) systemManager).logout();
        // Logout comes first, and the polling service is started before a user is set. The system
        // user from getOrCreateSystemUser then becomes current, so the app is left signed out
        // rather than without a user.
        CommonUtils.startPollingService(this, 300000, PushService.class, "com.norsato.zuoche.push");
        ZuocheUser user = ((UserManager) userManager).getOrCreateSystemUser();
        ((CityVisibility) systemManager).setCurrentUser(user);
        setResult(RESULT_OK);
        finish();
        exitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_pwd_fir_view);

        setupHeader("修改密码", true);
        oldPwdEdit = (ClearEditText) findViewById(R.id.user_edit_view_name);
        newPwdEdit = (ClearEditText) findViewById(R.id.user_edit_view_Newname);
        confirmPwdEdit = (ClearEditText) findViewById(R.id.user_edit_view_checkname);
        submitButton = (TextView) findViewById(R.id.user_login_view_btn);
        submitButton.setOnClickListener(this);
        oldPwdEdit.showKeyboard();
        // Only these three theme colors change the button background; any other value keeps the
        // layout's default.
        if(themeColor.equals("#55c677")){
            submitButton.setBackgroundResource(R.drawable.btn_green);
        }else if(themeColor.equals("#dd3f5e")){
            submitButton.setBackgroundResource(R.drawable.btn_red);
        }else if(themeColor.equals("#3398CC")){
            submitButton.setBackgroundResource(R.drawable.btn_blue);
        }
        // The keyboard task runs once after 998 ms. The wrapper cancels the timer in finally, so
        // the timer's thread ends even if the task throws.
        final Timer keyboardTimer = new Timer();
        final TimerTask showKeyboardTask = new EditPwdShowKeyboardTask(this);
        keyboardTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            showKeyboardTask.run();
                        } finally {
                            keyboardTimer.cancel();
                        }
                    }
                },998
        );
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the caller can tell it apart from a successful
        // change.
        setResult(Activity.RESULT_CANCELED);
        finish();
        exitAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String oldPwd = AppUtils.toText(oldPwdEdit.getEditableText());
            if (CodecUtil.isNullOrEmpty(oldPwd)) {
                oldPwdEdit.shake();
                return;
            }
            String newPwd = AppUtils.toText(newPwdEdit.getEditableText());
            if (CodecUtil.isNullOrEmpty(newPwd)) {
                newPwdEdit.shake();
                return;
            }
            String confirm = AppUtils.toText(confirmPwdEdit.getEditableText());
            if (CodecUtil.isNullOrEmpty(confirm)) {
                confirmPwdEdit.shake();
                return;
            }
            // Length is checked only after all three fields are non-empty. Lengths 6 to 16 pass,
            // so 5 or 17 characters shake the new password field.
            if (newPwd.length() < 6 || newPwd.length() > 16) {
                newPwdEdit.shake();
                return;
            }
            // A mismatch is reported by a toast; neither field shakes.
            if (!newPwd.equals(confirm)) {
                showToast("亲，两次输入的新密码不一样喔..");
                return;
            }

            // confirm equals newPwd at this point, so the task gets the old and the new password.
            new EditPwdTask(this, this).execute(
                    new String[]{
                            oldPwd, confirm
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
