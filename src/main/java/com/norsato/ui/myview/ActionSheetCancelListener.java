/*
 * Click handler for the action sheet's cancel text: it closes the given ActionSheetDialog's
 * underlying Dialog by dismissing and then cancelling it.
 */
package com.norsato.ui.myview;

import android.view.View;

class ActionSheetCancelListener implements View.OnClickListener {
    final ActionSheetDialog actionSheetDialog;

    ActionSheetCancelListener(ActionSheetDialog actionSheetDialog) {
        this.actionSheetDialog = actionSheetDialog;
    }

    @Override
    public void onClick(View v) {
        actionSheetDialog.dialog.dismiss();
        actionSheetDialog.dialog.cancel();
    }
}
