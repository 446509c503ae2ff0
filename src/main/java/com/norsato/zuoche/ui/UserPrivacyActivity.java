/*
 * Shows the privacy policy from a string resource. When launched with "isFirstScreen" true, it
 * hides the back control and shows an agree button. Agreeing stores "showprivacyagreement" as
 * false, starts MainActivity and closes this screen.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.cache.core.CodecUtil;

/**
 * 隐私政策
 *
 */
public class UserPrivacyActivity extends BaseActivity implements View.OnClickListener{
	private TextView privacyText;
	private View agreeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_privacy_view);
		boolean showBack = true;
		Intent intent = getIntent();
		// The extra defaults to false, so a normal launch shows back and keeps the agree button
		// hidden.
		boolean isFirstScreen = intent.getBooleanExtra("isFirstScreen", false);
		showBack = isFirstScreen ? false : true;
		setupHeader("隐私政策", showBack);


		privacyText = (TextView) findViewById(R.id.user_privacy_tv);
		agreeButton = findViewById(R.id.user_privacy_bt);
		// The agree button gets its click listener only in first-screen mode.
		if (isFirstScreen) {
			agreeButton.setVisibility(View.VISIBLE);
			agreeButton.setOnClickListener(this);
		}

		String str = getResources().getString(R.string.user_privacy);
		if (CodecUtil.isNullOrEmpty(str)) {
			privacyText.setText("哎呀，好像出错啦..");
		} else {
			privacyText.setText(str);
		}
	
	}
	@Override
	public void onClick(View v) {
		if (v == agreeButton) {
			// commit() writes the change synchronously, so the flag is saved before MainActivity
			// starts.
			preferences.edit().putBoolean("showprivacyagreement", false).commit();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}
}
