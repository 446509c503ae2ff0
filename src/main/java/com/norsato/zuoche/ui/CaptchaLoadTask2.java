/*
 * Loads a captcha image for the email key-recovery screen in the background and shows it in the
 * activity's code image view. onPreExecute drops any old bitmap and disables the view while
 * loading. doInBackground keeps the fetched KeyedImage in a field and returns true only if one
 * came back. onSuccess then stores the image, its key and a decoded bitmap on the activity and
 * re-enables the view. onFailure re-enables the view, shows a toast and sets a retry background.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.norsato.R;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class CaptchaLoadTask2 extends LoadingTask {
    private final FindKeyEmailActivity activity;
    private KeyedImage image;
    private String code;

    public CaptchaLoadTask2(FindKeyEmailActivity activity, Activity context, String code) {
        super(activity, context, "", true);
        this.activity = activity;
        this.code = code;
    }

    @Override
    protected void onFailure() {
        activity.codeImage.setEnabled(true);
        activity.showToast("获取图形验证码失败");
        activity.codeImage.setBackgroundResource(R.drawable.style_btn_load_again);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String parm[] = (String[]) params;
        // The code passed to the constructor is sent as is; the params array is cast but its
        // contents are not read.
        image = ((CityVisibility) activity.systemManager).fetchVerify(code);

        return image != null ? true : false;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // The old bitmap is cleared from the view before the reference is dropped, so the view
        // never shows a bitmap the activity no longer holds.
        if (activity.captchaBitmap != null) {
            activity.codeImage.setImageBitmap(null);
            activity.captchaBitmap = null;
        }
        activity.codeImage.setEnabled(false);
    }

    @Override
    protected void onSuccess() {
        activity.codeImage.setEnabled(true);
        activity.captchaInfo = image;
        activity.captchaId = activity.captchaInfo.key;
        // Decodes the whole byte array; if the bytes cannot be decoded, BitmapFactory returns null
        // and the view is left empty.
        activity.captchaBitmap = BitmapFactory.decodeByteArray(activity.captchaInfo.image, 0, activity.captchaInfo.image.length);
        activity.codeImage.setImageBitmap(activity.captchaBitmap);
    }

}
