/*
 * Same cancel path as UpdateCheckCancelCallback, but wired through the dialog's OnCancelListener.
 */
package com.norsato.zuoche.ui.base;

import android.content.DialogInterface;

class UpdateCheckCancelListener implements DialogInterface.OnCancelListener {

    final UpdateCheckTask task;

    UpdateCheckCancelListener(UpdateCheckTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        task.onCancel();
    }
}
