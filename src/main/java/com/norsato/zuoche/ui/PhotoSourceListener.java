/*
 * Acts on the choice made in the feedback screen's photo source dialog. Index 0 opens a content
 * picker for images with request code 0. Index 1 checks the camera permission, then launches image
 * capture with request code 11 into a new path. Each branch that runs stores a fresh image path in
 * the activity, and the dialog is dismissed even when no app handles the intent. Other indexes do
 * nothing.
 */
package com.norsato.zuoche.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.IndexListener;
import com.norsato.ui.myview.PhotoChooserDialog;

import java.io.File;

class PhotoSourceListener implements IndexListener {
    final UserFeedBackActivity userFeedBackActivity;
    final PhotoChooserDialog dialog;

    PhotoSourceListener(UserFeedBackActivity userFeedBackActivity, PhotoChooserDialog photoChooserDialog) {
        this.userFeedBackActivity = userFeedBackActivity;
        this.dialog = photoChooserDialog;
    }

    @Override
    public void onIndexSelected(int index) {
        if (index == 0) {
            userFeedBackActivity.imagePath = AppUtils.createImagePath();
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setAction("android.intent.action.GET_CONTENT");
                userFeedBackActivity.startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                userFeedBackActivity.showToast("\u627E\u4E0D\u5230\u6587\u4EF6\u6D4F\u89C8\u5668");
            }
            dialog.dismiss();
        } else if (1 == index) {
            String permissions[] = new String[] { "android.permission.CAMERA" };
            // Without the camera permission the method returns before a path is created or the
            // dialog dismissed, and delayedPermissionRetry is called instead.
            if (!userFeedBackActivity.checkPermissions(permissions)) {
                userFeedBackActivity.delayedPermissionRetry();
                return;
            }
            userFeedBackActivity.imagePath = AppUtils.createImagePath();
            try {
                Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The output extra points the capture at imagePath as a file Uri.
                cameraIntent.putExtra("output", Uri.fromFile(new File(new String(userFeedBackActivity.imagePath))));
                userFeedBackActivity.startActivityForResult(cameraIntent, 11);
            } catch (ActivityNotFoundException e) {
                userFeedBackActivity.showToast("\u627E\u4E0D\u5230\u76F8\u673A\u7A0B\u5E8F");
            }
            dialog.dismiss();
        }
    }
}
