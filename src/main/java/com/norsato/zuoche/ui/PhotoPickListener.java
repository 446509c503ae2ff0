/*
 * Handles the choice made in a PhotoChooserDialog for ServiceOnline. Index 0 opens a gallery
 * picker as request 13. Index 1 opens the camera as request 11, writing the photo to a new
 * cameraImagePath. Both branches set a fresh cameraImagePath first and dismiss the dialog
 * afterwards. Any other index does nothing and leaves the dialog open.
 */
package com.norsato.zuoche.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.IndexListener;
import com.norsato.ui.myview.PhotoChooserDialog;

import java.io.File;

class PhotoPickListener implements IndexListener {
    final ServiceOnline serviceOnline;
    final PhotoChooserDialog dialog;

    PhotoPickListener(final ServiceOnline serviceOnline, final PhotoChooserDialog dialog) {
        this.serviceOnline= serviceOnline;
        this.dialog= dialog;
    }

    @Override
    public void onIndexSelected(int i) {
        if (i == 0) {
            // The path is replaced even for the gallery, where no output path is given to the
            // picker.
            serviceOnline.cameraImagePath = AppUtils.createImagePath();
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                serviceOnline.startActivityForResult(intent, 13);
            } catch (ActivityNotFoundException e) {
                serviceOnline.showToast("找不到文件浏览器");
            }
            // The dialog is dismissed even when no activity could be started and only the toast
            // was shown.
            dialog.dismiss();
        } else if (1 == i) {
            serviceOnline.cameraImagePath = AppUtils.createImagePath();
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(new String(serviceOnline.cameraImagePath))));
                serviceOnline.startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException e) {
                serviceOnline.showToast("找不到相机程序");
            }
            dialog.dismiss();
        }
    }
}
