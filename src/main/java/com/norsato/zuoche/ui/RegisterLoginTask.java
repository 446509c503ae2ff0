/*
 * Logs in with a mobile number and verification code through systemManager, flagging the activity
 * as submitting from onPreExecute until onFinish. On success it shows a toast and, for the
 * register and mobile_login actions, records an analytics event; mobile_login also starts the push
 * service. The task then either opens KeyGuideActivity or closes the activity with RESULT_OK.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.ZuocheUser;
import com.umeng.analytics.MobclickAgent;

class RegisterLoginTask extends LoadingTask {

	private String title;
	private String mobile;
	private String code;
	final UserRegisterActivity userRegisterActivity;

	public RegisterLoginTask(UserRegisterActivity a, Activity ua, String m, String c) {
		super(a, ua, "请稍候", true);
		userRegisterActivity = a;
		mobile = m;
		code = c;
	}

	@Override
	protected void onFinish() {
		userRegisterActivity.submitting = false;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// isRegisterMode is passed through so the same call serves both registration and login.
		return ((CityVisibility) userRegisterActivity.systemManager).loginByCode(mobile, code, userRegisterActivity.isRegisterMode);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		userRegisterActivity.submitting = true;
	}

	@Override
	protected void onSuccess() {
		// For any other action, title keeps its earlier value, which is null on a first run, and
		// that value is what gets toasted.
		if ("register".equals(userRegisterActivity.action)) {
			title = "注册成功";
			MobclickAgent.onEvent(userRegisterActivity, "event_do_regist");
		} else if ("mobile_login".equals(userRegisterActivity.action)) {
			title = "登录成功";
			userRegisterActivity.startPushService();
			MobclickAgent.onEvent(userRegisterActivity, "event_succ_login");
		}
		userRegisterActivity.showToast(title);
		final ZuocheUser user = ((CityVisibility) userRegisterActivity.systemManager).getCurrentUser();
		if (user != null) {
			// Token-login users are sent to KeyGuideActivity with the mobile as extra_value and
			// request code 1, and this activity stays open for the result. No current user means
			// neither navigation happens.
			if (user.isTokenLogin()) {
				Intent intent = new Intent(userRegisterActivity, KeyGuideActivity.class);
				intent.putExtra("extra_value", mobile);
				userRegisterActivity.startActivityForResult(intent, 1);
			} else {
				userRegisterActivity.setResult(Activity.RESULT_OK);
				userRegisterActivity.finish();
				userRegisterActivity.exitAnimation();
			}
		}
	}
}
