/*
 * Install callback that only shows toasts: one telling the user that installation is under way,
 * and one when it fails.
 */
package com.norsato.zuoche.ui.base;

import com.norsato.updateapk.InstallCallback;

class InstallListener implements InstallCallback {

    final BaseActivity activity;

    InstallListener(BaseActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        activity.showToast("正在安装程序");
    }

    @Override
    public void onError(Exception e) {
        activity.showToast("安装程序失败");
    }
}
