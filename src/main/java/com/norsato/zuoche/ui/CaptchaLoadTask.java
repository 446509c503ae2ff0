/*
 * Fetches a captcha in the background for UnRegisterActivity and writes it into that activity's
 * fields. onPreExecute clears the old bitmap and disables codeImage, and doInBackground stores the
 * fetched KeyedImage in captchaInfo. onSuccess or onFailure then re-enable codeImage and show
 * either the decoded image with its key or a failure toast.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.norsato.R;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class CaptchaLoadTask extends LoadingTask {

	final UnRegisterActivity unRegisterActivity;

	public CaptchaLoadTask(UnRegisterActivity unRegisterActivity, Activity activity) {
		super(unRegisterActivity, activity, "请稍候", true);
		this.unRegisterActivity = unRegisterActivity;
	}

	private KeyedImage captchaInfo;

	@Override
	protected Object doInBackground(Object... args) {
		SystemProvider provider = unRegisterActivity.systemManager;
		// The varargs array must really be a String[] with at least one element, as execute(new
		// String[]{...}) gives; otherwise the cast or the index throws.
		String args0 = ((String[]) args)[0];
		captchaInfo = ((CityVisibility) provider).fetchVerify(args0);
		return captchaInfo != null;
	}

	@Override
	protected void onSuccess() {
        unRegisterActivity.codeImage.setEnabled(true);		
		unRegisterActivity.captcha = captchaInfo;
		unRegisterActivity.verifyKey =  unRegisterActivity.captcha.key;
		// decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null) then
		// leaves the view empty.
		unRegisterActivity.codeBitmap = BitmapFactory.decodeByteArray(unRegisterActivity.captcha.image, 0,
				unRegisterActivity.captcha.image.length);
		unRegisterActivity.codeImage.setImageBitmap(unRegisterActivity.codeBitmap);
	}

	@Override
	protected void onFailure() {
		unRegisterActivity.codeImage.setEnabled(true);
		unRegisterActivity.showToast("加载验证码信息失败");
		unRegisterActivity.codeImage.setBackgroundResource(R.drawable.style_btn_load_again);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// clear the previous captcha image
		if(unRegisterActivity.codeBitmap!=null){
			unRegisterActivity.codeImage.setImageBitmap(null);
			unRegisterActivity.codeBitmap=null;
		}
		// Stays disabled until onSuccess or onFailure enables it again, so the view takes no
		// clicks while loading.
		unRegisterActivity.codeImage.setEnabled(false);
	}

}
