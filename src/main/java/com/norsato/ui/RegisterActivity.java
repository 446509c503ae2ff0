/*
 * Registration screen that validates the form and then registers in the background. checkInput
 * tests the fields in a fixed order and shows one toast for the first failure. Only when every
 * test passes does it start RegisterTask with email, password and nickname. On success the new
 * user becomes the session's current user, and the screen finishes with RESULT_OK. The agreement
 * button opens a terms dialog whose single button only closes it.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.ZuocheUser;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initHeader("注册", true);

		final Button regBtn = (Button) findViewById(R.id.btnRegister);
		final Button checkBtn = (Button) findViewById(R.id.btnAgreement);
		regBtn.setOnClickListener(this);
		checkBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnRegister: {
			checkInput();
			break;
		}
		case R.id.btnAgreement: {
			showDialog(1);
			break;
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int i) {
		if (1 == i) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("畅行通客户端条款").setMessage(R.string.agreement_text)
					.setNegativeButton(R.string.ok, null);
			return builder.create();
		} else {
			return super.onCreateDialog(i);
		}
	}

	/**
	 * The email and nickname are trimmed but the password is not; the nickname may be empty.
	 * Example: password "abc12" passes the empty checks but fails the six-character rule.
	 */
	private void checkInput() {
		final CheckBox accept = (CheckBox) findViewById(R.id.chkAccept);
		final String email = ((EditText) findViewById(R.id.txtEmail))
				.getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.txtPassword))
				.getText().toString();
		final String confirm = ((EditText) findViewById(R.id.txtConfirm))
				.getText().toString();
		final String nickName = ((EditText) findViewById(R.id.txtNickname))
				.getText().toString().trim();

		// A confirmation made only of spaces counts as empty here, while spaces in the password
		// are kept and compared as typed.
		if (email.length() == 0 || password.length() == 0
				|| confirm.trim().length() == 0) {
			Toast.makeText(this, "帮忙把带*号的都填了吧……",
					Toast.LENGTH_LONG).show();
		} else if (!AppUtils.isValidEmail(email)) {
			Toast.makeText(this, "那个，邮箱的格式……", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, "密码请写够六位数好吗", Toast.LENGTH_LONG)
					.show();
		} else if (!password.equals(confirm)) {
			Toast.makeText(this, "两次输入的密码不一样啊喂", Toast.LENGTH_LONG)
					.show();
		} else if (!accept.isChecked()) {
			Toast.makeText(this, "请阅读并确认服务条款",
					Toast.LENGTH_LONG).show();
		} else {
			// The argument order matches args[0], args[1] and args[2] in doInBackground.
			new RegisterTask().execute(new String[] { email, password,
					nickName });
		}
	}

	final class RegisterTask extends LoadingTask<String, Void> {
		private RegisterActivity activity;

		public RegisterTask() {
			super(RegisterActivity.this, "注册中...", false);
			activity = RegisterActivity.this;
		}

		@Override
		protected final Boolean doInBackground(String... args) {
			// Runs off the UI thread; a null user means failure, and false is returned without
			// touching the session.
			final ZuocheUser ut = activity.userSession.register(
					args[0], args[1], args[2]);
			if (ut != null) {
				activity.userSession.setCurrentUser(ut);
				publishProgress(new Void[0]);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public final void onSuccess() {
			Toast.makeText(activity, "注册并登录成功", Toast.LENGTH_LONG)
					.show();
			// RESULT_OK tells the caller that the user is now registered and logged in.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
