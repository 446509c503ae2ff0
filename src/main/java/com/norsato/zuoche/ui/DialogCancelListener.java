/*
 * Cancels the dialog it was built with when its view is clicked; only the dialog is stored, not
 * the ServiceOnline argument.
 */
package com.norsato.zuoche.ui;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    DialogCancelListener(ServiceOnline online, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }

    final Dialog dialog;
}
