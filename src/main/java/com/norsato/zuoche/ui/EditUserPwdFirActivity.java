/*
 * Lets a logged-in user change the password. onCreate styles the submit button with the user color
 * and hides the keyboard after a timer. onClick checks the three fields in order and starts
 * SubmitPasswordTask, which calls changePassword off the UI thread and treats an empty reply as
 * success. On success it logs out, restarts the polling push service, saves a system user and
 * finishes with RESULT_OK; on failure it shows the reply, and back returns RESULT_CANCELED.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.util.CommonUtils;
import com.norsato.service.PushService;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.RoundedBackground;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.impl.UserManager;
import com.norsato.zuoche.user.ZuocheUser;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 登录密码Activity
 */
public class EditUserPwdFirActivity extends FragmentBaseActivity implements
        View.OnClickListener {
    ClearEditText accountEdit;
    private ClearEditText newPasswordEdit, confirmPasswordEdit;
    private TextView submitButton;
    private String themeColor;
    /**
     * Fires once. It is cancelled in its own run and in onDestroy, so a pending hide does not run
     * after the activity is gone.
     */
    private Timer keyboardTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_pwd_fir_view);
        setHeaderTitle("修改密码");
        accountEdit = (ClearEditText) findViewById(R.id.user_edit_view_name);

        newPasswordEdit = (ClearEditText) findViewById(R.id.user_edit_view_Newname);
        confirmPasswordEdit = (ClearEditText) findViewById(R.id.user_edit_view_checkname);
        submitButton = (TextView) findViewById(R.id.user_login_view_btn);
        submitButton.setOnClickListener(this);
        // 设置主题颜色
        themeColor = accountService.getUserColor();
        // The keyboard opens here and the timer closes it again 998 ms later.
        accountEdit.showKeyboard();
        if (CodecUtil.isNullOrEmpty(themeColor)) {
            submitButton.setBackgroundDrawable(new RoundedBackground("#55c677",submitButton,40,40));
        } else {
            submitButton.setBackgroundDrawable(new RoundedBackground(themeColor,submitButton,40,40));
        }
        keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                // Runs on the timer thread, not the UI thread.
                imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
                keyboardTimer.cancel();
            }
        }, 998);
    }

    @Override
    protected void onDestroy() {
        if (keyboardTimer != null) {
            keyboardTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            String username = AppUtils.toText(accountEdit
                    .getEditableText());
            // Checks run in order, and the first empty field shakes with its own hint text and
            // stops the submit.
            if (CodecUtil.isNullOrEmpty(username)) {
                accountEdit.shakeWithMessage(CodecUtil.toString(accountEdit.getHint()));
                return;
            }

            String password = AppUtils.toText(newPasswordEdit
                    .getEditableText());

            if (CodecUtil.isNullOrEmpty(password)) {
                newPasswordEdit
                        .shakeWithMessage(CodecUtil.toString(newPasswordEdit.getHint()));
                return;
            }
            String confirm = AppUtils.toText(confirmPasswordEdit
                    .getEditableText());
            if (CodecUtil.isNullOrEmpty(confirm)) {
                confirmPasswordEdit.shakeWithMessage(CodecUtil.toString(confirmPasswordEdit
                        .getHint()));
                return;
            }
            // 新密码长度须在6到16位之间
            if (password.length() < 6 || password.length() > 16) {
                newPasswordEdit.shakeWithMessage(CodecUtil.toString(newPasswordEdit
                        .getHint()));
                return;
            }
            // After this check the task gets the account field's text as its first parameter and
            // the confirmation, now equal to the new password, as its second.
            if (!password.equals(confirm)) {
                AppUtils.toast(this,
                        "亲，两次输入的新密码不一样喔..", Toast.LENGTH_SHORT);
                return;
            }
            // 提交密码修改
            new SubmitPasswordTask(this).execute(new String[] { username, confirm });
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 提交密码修改请求
     */
    final class SubmitPasswordTask extends ProgressTask {
        /**
         * Filled from params in doInBackground, in that order.
         */
        String oldPassword, newPassword;
        String resultMessage;

        public SubmitPasswordTask(Activity activity) {
            super(activity, "提交中", true, true);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            oldPassword = (String) params[0];
            newPassword = (String) params[1];
            resultMessage = accountService
                    .changePassword(oldPassword, newPassword);
            // A null or empty reply means success; anything else is kept for onFailure to show.
            if (CodecUtil.isNullOrEmpty(resultMessage)) {
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onSuccess() {
            showToast("密码修改成功，请用新密码重新登录..");
            //清空本地用户数据
            accountService.logout();

            // Restarts polling of PushService every 300000 ms (five minutes) under the given
            // action string.
            CommonUtils.startPollingService(EditUserPwdFirActivity.this, 300000, PushService.class, "com.norsato.zuoche.push");

            UserManager accountManager = (UserManager) appContainer.getService(UserService.class);
            // After logout, a system user is fetched and saved locally in place of the old
            // account.
            ZuocheUser user = accountManager.getOrCreateSystemUser();
            // 把获取的用户信息保存到本地
            accountService.saveUser(user);

            // RESULT_OK tells the caller the password changed, in contrast to RESULT_CANCELED from
            // back.
            setResult(Activity.RESULT_OK);
            finish();
            applyBackTransition();
        }

        @Override
        protected final void onFailure() {
            // Shows the non-empty reply from changePassword.
            showToast(resultMessage);
        }
    }
}
