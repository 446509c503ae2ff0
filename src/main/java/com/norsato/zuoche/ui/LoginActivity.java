/*
 * Signs a user in with a mobile number and password, or starts registration, phone login or
 * password recovery, each launched for a result. Checks run in a fixed order: network, non-empty
 * mobile, mobile format, non-empty password, then the loggingIn flag; only after all of them does
 * a LoginTask run. A child screen returning RESULT_OK finishes this one, passing back RESULT_OK,
 * or resultCode 14 after password recovery. A timer runs ShowKeyboardTask3 998 ms after creation.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.core.CodecUtil;
import com.umeng.analytics.MobclickAgent;
import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.Timer;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView registerButton;
	private TextView loginButton;
	private TextView forgetButton;
	private TextView noteText;
	private ImageView qqButton;
	private ImageView weixinButton;
	private ImageView phoneLoginButton;
	private String themeColor;
	private Timer keyboardTimer;
	/**
	 * Returned after a successful password recovery (request 3); 14 differs from RESULT_OK (-1),
	 * so the caller receives a different code for that path.
	 */
	private int resultCode=14;
	ClearEditText mobileInput;
	private ClearEditText passwordInput;
	/**
	 * This class only reads the flag; while it is true, attemptLogin returns without starting a
	 * task.
	 */
	boolean loggingIn = false;

	
	public LoginActivity(){
		new LoginKeyListener(this);
	}
	
	final void attemptLogin() {
		if(!isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String mobile   = AppUtils.toText(mobileInput.getEditableText());
		final String password = AppUtils.toText(passwordInput.getEditableText());
		
		if (CodecUtil.isNullOrEmpty(mobile)) {
			mobileInput.shake();
			return;
		}else if(!CodecUtil.isNullOrEmpty(AppUtils.checkMobile(mobile))){
			mobileInput.shakeWithMessage(AppUtils.checkMobile(mobile));
			return;
		}
		if (CodecUtil.isNullOrEmpty(password)) {
			passwordInput.shake();
			return;
		}
		// Checked after field validation, so a tap during a running login still shakes empty
		// fields but starts no second task.
		if (loggingIn)
			return;
		MobclickAgent.onEvent(this,"event_account_login");	
		// Arguments are passed as mobile, then password.
		new LoginTask(this, this).execute(new String[]{mobile, password});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 1 (register) and 2 (phone login) close this screen as a successful login, and
		// request 3 (recovery) passes back resultCode 14. Any other combination, including a
		// cancelled child, keeps this screen open.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
			exitAnimation();
		}else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
			exitAnimation();
		}else if(requestCode ==3 && resultCode == Activity.RESULT_OK){
			setResult(this.resultCode);
			finish();
			exitAnimation();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_view);
		setupHeader("登录", true);
		registerButton = (TextView) findViewById(R.id.v_headRight);
		mobileInput = (ClearEditText) findViewById(R.id.user_login_view_mobile);
		passwordInput = (ClearEditText) findViewById(R.id.user_login_view_password);
		loginButton = (TextView) findViewById(R.id.user_login_view_btn);
		forgetButton = (TextView) findViewById(R.id.user_login_view_forget);
		noteText = (TextView) findViewById(R.id.user_login_view_note);
		qqButton = (ImageView) findViewById(R.id.user_login_view_qq);
		weixinButton = (ImageView) findViewById(R.id.user_login_view_weixin);
		phoneLoginButton=(ImageView) findViewById(R.id.user_login_view_phone);
		
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		noteText.setOnClickListener(this);
		phoneLoginButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		keyboardTimer = new Timer();
		// The delay is 998 ms; onDestroy cancels the timer, so the task cannot fire once the
		// activity is destroyed.
		keyboardTimer.schedule(new ShowKeyboardTask3(this), 998);
		
		// Uses the same three-colour mapping as the set-password screen; other values keep the
		// layout's default background.
		themeColor=((CityVisibility)systemManager).getUserColor();
		registerButton.setText("注册");
			if(themeColor.equals("#55c677")) {
				loginButton.setBackgroundResource(R.drawable.btn_green);
		}else if(themeColor.equals("#dd3f5e")) {
			loginButton.setBackgroundResource(R.drawable.btn_red);
		}else if(themeColor.equals("#3398CC")) {
			loginButton.setBackgroundResource(R.drawable.btn_blue);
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
	protected void onDestroy() {
		keyboardTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		exitAnimation();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Request codes 1, 2 and 3 here must match the branches in onActivityResult.
		if (registerButton == v) {
				Intent intent = new Intent(LoginActivity.this,UserRegisterActivity.class);
				intent.putExtra("extra_value", "register");
				startActivityForResult(intent, 1);
				
		}else if(phoneLoginButton==v){
			MobclickAgent.onEvent(this,"event_mobile_login");
			Intent intent = new Intent(LoginActivity.this,UserRegisterActivity.class);
			intent.putExtra("extra_value", "mobile_login");
			startActivityForResult(intent, 2);
			
		}else if (loginButton == v) {
			attemptLogin();
		}else if (forgetButton == v) {
			MobclickAgent.onEvent(this,"event_forget_psw");
			startActivityForResult(new Intent(LoginActivity.this, FindKeyActivity.class), 3);
		}else if (noteText == v) {
		}
	}
}
