/*
 * Click handler that closes the dialog held by the given PhotoChooserDialog, dismissing it and
 * then cancelling it.
 */
package com.norsato.ui.myview;

import android.view.View;

class StringActionSheetCancelListener implements View.OnClickListener {

    final PhotoChooserDialog photoChooserDialog;

    StringActionSheetCancelListener(PhotoChooserDialog photoChooserDialog) {
        this.photoChooserDialog = photoChooserDialog;
    }

    @Override
    public void onClick(View v) {
        photoChooserDialog.dialog.dismiss();
        photoChooserDialog.dialog.cancel();
    }
}
