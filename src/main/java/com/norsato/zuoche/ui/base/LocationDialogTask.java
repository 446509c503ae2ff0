/*
 * Runnable that builds a cancelable alert in the activity's dialog2 field, asking the user to
 * enable location service and permission; confirming it opens the location source settings.
 */
package com.norsato.zuoche.ui.base;

import com.norsato.ui.myview.AlertDialogHelper;

class LocationDialogTask implements Runnable {

    final BaseActivity activity;

    LocationDialogTask(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialog2 = new AlertDialogHelper(activity);
        activity.dialog2.setCancelable(true);
        activity.dialog2.setCanceledOnTouchOutside(true);
        activity.dialog2.setMessage("易行通需要开启“定位服务”和获得“定位权限”的授权才能提供准确的乘车路线，现在去打开吗？");
        activity.dialog2.setListener(new LocationSettingsListener(this));
    }

}
