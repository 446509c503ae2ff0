/*
 * Signs a user in with login name and password, or sends them to registration or password
 * recovery. LoginTask looks the user up through UserStore off the UI thread and makes them the
 * session's current user. On success it stops the reminder service when one member replaces
 * another, then finishes with RESULT_OK.
 */
package com.norsato.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.UserStore;
import com.norsato.system.ZuocheUser;
import com.norsato.ui.app.LoadingTask;
import app.cache.core.CodecUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText usernameEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		this.initHeader("登录", true);
		this.usernameEdit = (EditText) this.findViewById(R.id.txtUsername);
		this.passwordEdit = (EditText) this.findViewById(R.id.txtPassword);
		this.findViewById(R.id.btnLogin).setOnClickListener(this);
		this.findViewById(R.id.btnRegister).setOnClickListener(this);
		this.findViewById(R.id.btnGetBack).setOnClickListener(this);

		// Only a real member's login name is prefilled; a trial account leaves the field empty.
		ZuocheUser user=this.userSession.getUser();
		if(!user.isTrialAccount()){
			this.usernameEdit.setText(user.getLoginName());
			this.usernameEdit.selectAll();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btnLogin == id) {
			// Fields are checked in order, username first, and focus moves to the first empty one.
			String username = this.usernameEdit.getText().toString().trim();
			if (CodecUtil.isNullOrEmpty(username)) {
				Toast.makeText(this, "请输入登录名", Toast.LENGTH_LONG).show();
				this.usernameEdit.requestFocus();
			} else {
				String password = this.passwordEdit.getText().toString().trim();
				if (CodecUtil.isNullOrEmpty(password)) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
					this.passwordEdit.requestFocus();
				} else {
					new LoginTask().execute(username, password);
				}
			}
		} else if (R.id.btnRegister == id) {
			// A successful registration (request 1) also ends this screen with RESULT_OK, see
			// onActivityResult.
			this.startActivityForResult(new Intent(this, RegisterActivity.class), 1);
		} else if (R.id.btnGetBack == id) {
			try {
				Uri uri = Uri.parse("http://transit.example/recoverpwd.jspx");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				this.startActivity(it);
			} catch (Exception ex) {
				// Reached when no app can open the recovery link.
				Toast.makeText(this, "请访问transit.example找回密码", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}

	final class LoginTask extends LoadingTask<String, Void> {
		private ZuocheUser oldUser;
		private ZuocheUser newUser;
		private LoginActivity owner;

		public LoginTask() {
			super(LoginActivity.this, "登录中...",false);
			owner = LoginActivity.this;
		}

		@Override
		protected final Boolean doInBackground(String... params) {
			// The previous user is captured before the session is replaced so onSuccess can
			// compare the two.
			this.oldUser=owner.userSession.getUser();
			this.newUser = ((UserStore) owner.dataSource.getService(UserStore.class)).getUserByLogin(params[0], params[1]);
			Boolean success = false;
			// A null lookup leaves the session untouched and reports failure.
			if (this.newUser != null) {
				owner.userSession.setCurrentUser(this.newUser);
				success = true;
			}
			return success;
		}

		@Override
		protected final void onSuccess() {
			// Only a member switching to a different member ID stops AwokeService; a trial account
			// logging in, or the same member logging in again, keeps it running.
			if(!this.oldUser.isTrialAccount()){
				//原本是会员
				if(!this.oldUser.getUserId().equals(this.newUser.getUserId())){
					//切换会员，停止提醒
					owner.stopService(new Intent(owner, com.norsato.background.AwokeService.class));
				}
			}
			owner.setResult(RESULT_OK);
			owner.finish();
		}
	}
}
