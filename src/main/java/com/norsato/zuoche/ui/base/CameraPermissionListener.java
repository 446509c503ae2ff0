/*
 * Confirm handler of the camera permission dialog: it asks the system for the CAMERA permission on
 * the task's activity with request code 0, and cancel does nothing.
 */
package com.norsato.zuoche.ui.base;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.norsato.ui.myview.AlertDialogListener;

class CameraPermissionListener implements AlertDialogListener {
    final CameraPermissionDialogTask task;
    CameraPermissionListener(CameraPermissionDialogTask task){
        this.task = task;
    }
    @Override
    public void onConfirm(){
        ActivityCompat.requestPermissions(
                task.activity, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    public void onCancel(){
    }
}
