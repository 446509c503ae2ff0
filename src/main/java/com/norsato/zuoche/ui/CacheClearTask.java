/*
 * Deletes the app's files directory and the cache path and clears the activity's web cache in
 * doInBackground, then on success shows a toast and resets the cache label to a zero size.
 * doInBackground returns the success flag as its result.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.ui.base.LoadingTask;

class CacheClearTask extends LoadingTask {
    boolean success = true;
    final MineSettingActivity mineSettingActivity;

    public CacheClearTask(MineSettingActivity mineSettingActivity, Activity activity) {
        super(mineSettingActivity, activity, "\u6E05\u7A0D\u5019", true);
        this.mineSettingActivity = mineSettingActivity;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        try {
            AppUtils.deleteFolder(mineSettingActivity.getFilesDir().getAbsolutePath(), null);
            AppUtils.deleteFolder(AppUtils.getCachePath(), null);
            mineSettingActivity.clearWebCache();
        } catch (Exception exception) {
            // An exception in any of the three steps skips the steps after it and makes the result
            // false, and anything already deleted stays deleted.
            success = false;
            exception.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onSuccess() {
        mineSettingActivity.showToast("\u6e05\u7406\u6210\u529f");
        mineSettingActivity.cleanupText.setText("\u6e05\u9664\u7f13\u5b58(0.0MB)");
    }
}
