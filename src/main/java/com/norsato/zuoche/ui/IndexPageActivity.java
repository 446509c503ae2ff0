/*
 * Launch screen that shows the welcome layout and then forwards to the right first screen. On a
 * device that DeviceCheck reports as rooted, it shows a toast and stays on the welcome layout
 * without forwarding. Otherwise it reads two preferences: "firststart" leads to the intro, and
 * "showprivacyagreement" leads to the privacy screen in first-run mode. When both are cleared it
 * opens MainActivity. It finishes itself after each forward.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.zuoche.DeviceCheck;
import com.norsato.zuoche.ZuocheApplication;

/**
 * 欢迎主界面
 * 
 */
@SuppressLint("HandlerLeak")
public class IndexPageActivity extends FragmentActivity {

	protected SharedPreferences preferences;

	public void showToast(String ptext) {
		AppUtils.toast(this, ptext,
				Toast.LENGTH_SHORT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZuocheApplication application = (ZuocheApplication) this
				.getApplication();
		preferences = application.getPrefs();
		setContentView(R.layout.welcome);
		// The early return skips all forwarding, so the user is left on the welcome layout.
		if (DeviceCheck.isRooted()) {
			showToast("检测发现您的手机经过ROOT操作，继续操作存在风险，应用停止服务");
			return;
		}
		// Both flags default to true, so a fresh install goes to the intro, which then leads to
		// the privacy screen.
		boolean value = preferences.getBoolean("firststart", true);
		boolean state = preferences.getBoolean("showprivacyagreement", true);
		if (value) {
			Intent i = new Intent(this,  AppIntroduceActivity.class);
			
			if(state){
				i.putExtra("isFirstScreen", true);
			}
			startActivity(i);
			this.finish();
		} else {
			if(state){
				// Reached once the intro has run but the policy has not been agreed to.
				Intent intent = new Intent(this, AppPrivacyActivity.class);
				intent.putExtra("isFirstScreen", true);
				startActivity(intent);
				this.finish();
			}else{
				startActivity(new Intent(this, MainActivity.class));
				this.finish();
			}
		}
	}
}
