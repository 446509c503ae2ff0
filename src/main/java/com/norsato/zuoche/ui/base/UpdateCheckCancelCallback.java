/*
 * Cancels the UpdateCheckTask with interruption and runs its onCancel when the check dialog is
 * cancelled through the LoadingDialog callback.
 */
package com.norsato.zuoche.ui.base;

import android.app.Dialog;

import com.norsato.ui.myview.DialogCancelCallback;

class UpdateCheckCancelCallback implements DialogCancelCallback {

    final UpdateCheckTask task;
    UpdateCheckCancelCallback(UpdateCheckTask task){
        this.task = task;
    }
    @Override
    public void onDialogCancel(Dialog dialog) {
        task.cancel(true);
        task.onCancel();
    }

}
