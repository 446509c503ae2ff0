/*
 * Loads a captcha image for the registration screen in the background and shows it in the
 * activity's captcha view. onPreExecute clears any old bitmap and disables the view.
 * doInBackground fetches the captcha by id. The success or failure callback then re-enables the
 * view. On success the fetched object, its key and the decoded bitmap are all written back into
 * the activity's fields.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.norsato.R;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class CaptchaLoadTask3 extends LoadingTask {
    private KeyedImage captchaInfo;
    final UserRegisterActivity userRegisterActivity;

    public CaptchaLoadTask3(UserRegisterActivity activity, Activity context) {
        super(activity, context, "请稍候", true);
        userRegisterActivity = activity;
    }

    @Override
    protected void onFailure() {
        userRegisterActivity.captchaImage.setEnabled(true);
        userRegisterActivity.showToast("加载验证码信息失败");
        userRegisterActivity.captchaImage.setBackgroundResource(R.drawable.style_btn_load_again); // 重刷背景
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        // The cast requires the caller to pass a String[], whose element 0 is the captcha id.
        String[] params = (String[]) objs;
        String captchaId = params[0];
        captchaInfo = ((CityVisibility)userRegisterActivity.systemManager).fetchVerify(captchaId);
        // True only when fetchVerify returned an object, because onSuccess dereferences
        // captchaInfo without a null check.
        return captchaInfo != null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(userRegisterActivity.captchaBitmap != null) {
            userRegisterActivity.captchaImage.setImageBitmap(null);
            userRegisterActivity.captchaBitmap = null;
        }
        userRegisterActivity.captchaImage.setEnabled(false);
    }

    @Override
    protected void onSuccess() {
        userRegisterActivity.captchaImage.setEnabled(true);
        userRegisterActivity.appState = captchaInfo;
        userRegisterActivity.captchaKey = userRegisterActivity.appState.key;
        // Decodes the whole image byte array, from offset 0 to its full length, into the bitmap
        // kept on the activity.
        userRegisterActivity.captchaBitmap = BitmapFactory.decodeByteArray(userRegisterActivity.appState.image, 0, userRegisterActivity.appState.image.length);
        userRegisterActivity.captchaImage.setImageBitmap(userRegisterActivity.captchaBitmap);
    }
}
