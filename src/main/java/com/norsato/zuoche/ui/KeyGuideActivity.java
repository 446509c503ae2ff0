/*
 * Lets a logged-in user set a password. The entry must be non-empty and 6 to 16 characters long,
 * otherwise the field shakes. It is saved by a KeyGuideSaveTask only for a current user who is not
 * a system user and is token-logged-in. The submit button's background follows the theme colour,
 * and pressing back returns RESULT_CANCELED.
 */
package com.norsato.zuoche.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.core.CodecUtil;
import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.ZuocheUser;

public class KeyGuideActivity extends BaseActivity implements View.OnClickListener{
	private TextView submitButton;
	private ClearEditText passwordInput;
	private ZuocheUser user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setpwd_view);
		setupHeader("设置密码", true);
		passwordInput = (ClearEditText) findViewById(R.id.user_login_view_password);
		submitButton  = (TextView) findViewById(R.id.user_login_view_btn);
		submitButton.setOnClickListener(this);
		
		user = ((CityVisibility)systemManager).getCurrentUser();
		
		// Only these three exact, case-sensitive hex strings change the background; any other
		// value keeps the layout's default.
		if(themeColor.equals("#55c677")) {
			submitButton.setBackgroundResource(R.drawable.btn_green);
		}else if(themeColor.equals("#dd3f5e")) {
			submitButton.setBackgroundResource(R.drawable.btn_red);
		}else if(themeColor.equals("#3398CC")) {
			submitButton.setBackgroundResource(R.drawable.btn_blue);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		exitAnimation();
	}

	@Override
	public void onClick(View v) {
		if (submitButton == v) {
			final String password = AppUtils.toText(passwordInput.getEditableText());
			if (CodecUtil.isNullOrEmpty(password)) {
				passwordInput.shake();
				return;
			}
			// Length is counted in chars: "abc123" (6) passes, while "abc12" (5) or any
			// 17-character entry shakes the field.
			if (password.length() < 6 || password.length() > 16) {
				passwordInput.shake();
				return;
			}
			// If the user check fails, the click does nothing and shows no message.
			if(user != null && !user.isSystemUser() && user.isTokenLogin()) {
				// The task receives the stored password first and the new password second.
				new KeyGuideSaveTask(KeyGuideActivity.this, KeyGuideActivity.this).execute(new String[]{user.getPassword(), password});
			}
			
		}
	}
	
}
