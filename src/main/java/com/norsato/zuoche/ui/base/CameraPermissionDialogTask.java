/*
 * Runnable that builds a cancelable, touch-outside-dismissable alert asking for camera and
 * photo-album access and stores it in the activity's dialog4 field; confirming it requests the
 * camera permission.
 */
package com.norsato.zuoche.ui.base;

import com.norsato.ui.myview.AlertDialogHelper;

class CameraPermissionDialogTask implements Runnable {

    final BaseActivity activity;

    CameraPermissionDialogTask(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialog4 = new AlertDialogHelper(activity);
        activity.dialog4.setCancelable(true);
        activity.dialog4.setCanceledOnTouchOutside(true);
        activity.dialog4.setMessage("易行通需要获取“照相机”和获得“手机相册”的授权才能拍照或读取图片，现在去打开吗？");
        activity.dialog4.setListener(new CameraPermissionListener(this));
    }

}
