/*
 * OnCancelListener form of LoadingDialogCancelCallback, attached by LoadingTask only to cancelable
 * dialogs; it cancels the task and runs its onCancel.
 */
package com.norsato.zuoche.ui.base;

import android.content.DialogInterface;

class LoadingDialogCancelListener implements DialogInterface.OnCancelListener{

    final LoadingTask task;

    LoadingDialogCancelListener(LoadingTask task, BaseActivity activity) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        task.onCancel();
    }
}
