/*
 * Resets the account password by mobile number in the background, and on success returns RESULT_OK
 * to the calling screen and closes it.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class FindKeyMobileTask extends LoadingTask {
	final FindKeyMobileActivity outer;
	public FindKeyMobileTask(FindKeyMobileActivity ctx, Activity activity) {
		super(ctx, activity, "请稍候", true);
		this.outer = ctx;
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		// Parameters arrive in the order mobile, captcha key, captcha.
		String[] param = (String[]) paramArrayOfParams;
		String mobile = param[0];
		String captchaKey = param [1];
		String captcha = param[2];
		return ((CityVisibility) outer.systemManager).resetPasswordByMobile(mobile, captchaKey,captcha);
	}

	@Override
	protected void onSuccess() {
		outer.setResult(Activity.RESULT_OK);
		outer.finish();
	}
}
