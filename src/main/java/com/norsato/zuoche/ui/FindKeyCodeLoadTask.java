/*
 * Loads a verification image for FindKeyMobileActivity in the background and shows it on the
 * activity's codeImage. onPreExecute drops any previous bitmap and disables the image while
 * loading. doInBackground asks the system manager, cast to CityVisibility, for verify data using
 * the first string parameter. onSuccess stores that result and its key on the activity and decodes
 * the image bytes into a bitmap. onFailure re-enables the image, shows a toast and sets a reload
 * background on it.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.norsato.R;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class FindKeyCodeLoadTask extends LoadingTask {
	final FindKeyMobileActivity findKeyActivity;

	private KeyedImage verifyInfo;

	public FindKeyCodeLoadTask(FindKeyMobileActivity activity, Activity context) {
		super(activity, context, "请稍候", true);
		this.findKeyActivity = activity;
	}

	@Override
	protected void onFailure() {
		// 显示错误提示信息
		findKeyActivity.codeImage.setEnabled(true);
		findKeyActivity.showToast("加载验证码信息失败");
		findKeyActivity.codeImage.setBackgroundResource(R.drawable.style_btn_load_again);

	}

	@Override
	protected Object doInBackground(Object[] parameters) {
		// Callers must pass at least one string; only index 0 is read, and an empty array would
		// throw here.
		String[] codeValue = (String[]) parameters;
		verifyInfo = ((CityVisibility) findKeyActivity.systemManager).fetchVerify(codeValue[0]);
		// Boolean result, true only when fetchVerify returned a non-null KeyedImage.
		return verifyInfo != null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (findKeyActivity.captchaBitmap != null) {
			// 释放图片内存
			findKeyActivity.codeImage.setImageBitmap(null);
			// The view is cleared first, so once this reference is dropped nothing here still
			// points at the old bitmap.
			findKeyActivity.captchaBitmap = null;
		}
		findKeyActivity.codeImage.setEnabled(false);
	}

	@Override
	protected void onSuccess() {
		// 显示返回的验证码信息
		findKeyActivity.codeImage.setEnabled(true);
		findKeyActivity.systemService = verifyInfo;
		findKeyActivity.verifyKey = findKeyActivity.systemService.key;
		// Relies on image being non-null; decodeByteArray returns null for bytes it cannot decode,
		// which would leave the view empty.
		findKeyActivity.captchaBitmap = BitmapFactory.decodeByteArray(findKeyActivity.systemService.image, 0,
				findKeyActivity.systemService.image.length);
		findKeyActivity.codeImage.setImageBitmap(findKeyActivity.captchaBitmap);
	}
}
