/*
 * Lets a user set a new password. The key from the intent extra "extra_value" and the typed
 * password go to the account service on a background task. On success, the cached current user
 * gets the MD5 of the new password and a fresh timestamp, and the screen closes with RESULT_OK.
 * Pressing back closes it with RESULT_CANCELED. The submit button uses the user's theme colour, or
 * a fixed green when none is set.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.RoundedBackground;
import com.norsato.zuoche.user.ZuocheUser;

import java.util.Date;

/**
 * 设置用户的密码
 * 
 */
public class EditUserPwdSecActivity extends FragmentBaseActivity implements
		View.OnClickListener {

	private TextView submitButton;// 提交按钮

	private ClearEditText passwordInput;// 输入新的密码的控件

	private String newPassword;// 用户输入的新的密码

	private String userKey;// 用户的key

	private String themeColor;// 主题颜色

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_pwd_sec_view);
		setHeaderTitle("修改密码");

		passwordInput = (ClearEditText) findViewById(R.id.user_edit_view_name);
		submitButton = (TextView) findViewById(R.id.user_login_view_btn);
		submitButton.setOnClickListener(this);

		// 获取主题的颜色
		themeColor = accountService.getUserColor();
		// An empty or missing theme colour falls back to the fixed green; both branches use the
		// same 40 by 40 rounding.
		if (CodecUtil.isNullOrEmpty(themeColor)) {
			submitButton.setBackgroundDrawable(new RoundedBackground("#55c677",
					submitButton, 40, 40));
		} else {
			submitButton.setBackgroundDrawable(new RoundedBackground(
					themeColor, submitButton, 40, 40));
		}

		// 提取出用户的key
		userKey = getIntent().getStringExtra("extra_value");
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			// 获取用户输入的新的密码
			newPassword = AppUtils.toText(passwordInput.getEditableText());
			// Empty input shakes the field and shows the field's own hint as the message, and no
			// task is started.
			if (CodecUtil.isNullOrEmpty(newPassword)) {
				// 如果为空，则提示输入新的密码
				passwordInput.shakeWithMessage(CodecUtil.toString(passwordInput.getHint()));
			} else {
				// 检查密码的长度
				if (newPassword.length() < 6 || newPassword.length() > 16) {
					AppUtils.toast(this, "抱歉哦，亲，请输入6~16位的密码",0);
					return;			
				}else{
					// The order of the array matters, because doInBackground reads index 0 as the
					// key and index 1 as the new password.
					new PasswordChangeTask(this).execute(new String[] { userKey,
							newPassword });
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 任务异步执行,修改密码
	 * 
	 */
	final class PasswordChangeTask extends ProgressTask {
		String resultMessage;

		public PasswordChangeTask(Activity activity) {
			super(activity, "提交中", true, true);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			String[] attr = (String[]) params;
			resultMessage = accountService.changePassword(attr[0], attr[1]);
			// The service returns a message only when the change fails, so null or empty means
			// success; the message is kept in resultMessage for onFailure to show.
			return CodecUtil.isNullOrEmpty(resultMessage) ? true : false;
		}

		@Override
		protected final void onSuccess() {
			showToast("恭喜啦，修改密码成功了,请牢记..");
			// 修改好了后在设置用户的信息
			ZuocheUser newUser = accountService.getCurrentUser();

			// The user record is updated and the screen is finished with RESULT_OK only when a
			// current user exists.
			if (newUser != null) {
				// Stores the UTF-8 MD5 of the field's text on the cached user, not the plain
				// password.
				newUser.setPassword(CodecUtil
						.md5Utf8(AppUtils.toText(passwordInput
								.getEditableText())));
				newUser.setTimestamp(new Date().getTime());
				newUser.markUpdated();// 标记修改了用户信息
				newUser.flush();// 更新用户的信息
				accountService.setCurrentUser(newUser);// 设置到全局中
				// 输入新的密码后，关闭此界面，跳转到该用户之前的信息中去
				EditUserPwdSecActivity.this.setResult(RESULT_OK);
				EditUserPwdSecActivity.this.finish();
				applyBackTransition();
			}

		}

		@Override
		protected final void onFailure() {
			showToast(resultMessage);
		}
	}
}
