/*
 * Runnable that builds a cancelable alert in the activity's dialog3 field, telling the user the
 * network is poor and offering a check; confirming it opens the system settings.
 */
package com.norsato.zuoche.ui.base;

import com.norsato.ui.myview.AlertDialogHelper;

class NetworkDialogTask implements Runnable {

    final BaseActivity activity;

    NetworkDialogTask(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialog3 = new AlertDialogHelper(activity);
        activity.dialog3.setCancelable(true);
        activity.dialog3.setCanceledOnTouchOutside(true);
        activity.dialog3.setMessage("检测到网络状态不佳，无法提供相应的查询服务，现在去检查手机网络状态吗？");
        activity.dialog3.setListener(new SystemSettingsListener(this));
    }

}
