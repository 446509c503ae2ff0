/*
 * Loads the current user's avatar in the background and stores it in MainActivity's bitmap cache
 * under the user's id. doInBackground returns false for a missing or system user, an empty icon
 * URL or a null bitmap. onSuccess looks the bitmap up again by the same id and logs a message when
 * it is present.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import app.cache.core.CodecUtil;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.ZuocheUser;

class AvatarLoadTask extends LoadingTask {
    /**
     * Set by doInBackground and read again in onSuccess to find the cached bitmap.
     */
    ZuocheUser user;
    final MainActivity mainActivity;

    public AvatarLoadTask(MainActivity mainActivity0, Activity activity) {
        super(mainActivity0, activity, "", true);
        mainActivity = mainActivity0;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        user = ((CityVisibility) mainActivity.systemManager).getCurrentUser();
        if (null == user || user.isSystemUser()) {
            return false;
        }
        if (CodecUtil.isNullOrEmpty(user.getIconUrl())) {
            return false;
        }
        Bitmap bitmap = user.getIconBitmap();
        if (null == bitmap) {
            return false;
        }
        mainActivity.cacheBitmap(user.getKey().getId(), bitmap);
        return true;
    }

    protected void onSuccess() {
        if (null != mainActivity.getCachedBitmap(user.getKey().getId())) {
            ZuocheApplication.LOG.info("头像加载成功");
        }
    }
}
