/*
 * Offers two ways to recover a password, by mobile number or by email, and opens each for a
 * result. When either flow reports RESULT_OK, this screen passes RESULT_OK back and closes with
 * the back animation.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsato.R;

/**
 * 找回密码
 * 
 */
public class FindKeyFirstActivity extends FragmentBaseActivity implements
		View.OnClickListener {

	

	private View mobileOption;// 选择是否使用注册邮箱还是手机号码

	private View emailOption;// 选择邮箱进行配置的布局
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_key_second_view);
		setHeaderTitle("找回密码");

		// 密码修改的各项控件的初始化...
		mobileOption = findViewById(R.id.find_key_view_mobile);
		emailOption = findViewById(R.id.find_key_view_mail);
		
		mobileOption.setOnClickListener(this);
		emailOption.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both targets start through the base class's startActivityForResult, which adds the
		// forward transition.
		if (v == mobileOption) {
			// 手机密码修改方式的方案的设置
			startActivityForResult(
					new Intent(FindKeyFirstActivity.this, FindKeyMobileActivity.class),
					REQUEST_MOBILE);
		} else if (v == emailOption) {
			Intent emailIntent = new Intent(FindKeyFirstActivity.this,
					FindKeyEmailActivity.class);
			startActivityForResult(emailIntent, REQUEST_EMAIL);
		}

	}
	
	
	/**
	 * 1:邮箱找回密码的请求码 2:手机号码找回密码的请求码
	 */
	private static final int REQUEST_EMAIL = 1, REQUEST_MOBILE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, such as the user backing out of a flow, leaves this screen open for
		// another choice.
		if (requestCode == REQUEST_MOBILE && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
			applyBackTransition();
		} else if (requestCode == REQUEST_EMAIL && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
			applyBackTransition();
		}
	}
	
}
