/*
 * When the loading dialog is cancelled, this cancels the LoadingTask with interruption and runs
 * its onCancel, which also calls onFinish; the activity argument is not stored.
 */
package com.norsato.zuoche.ui.base;

import android.app.Dialog;

import com.norsato.ui.myview.DialogCancelCallback;

class LoadingDialogCancelCallback implements DialogCancelCallback {

    final LoadingTask task;

    LoadingDialogCancelCallback(LoadingTask task, BaseActivity activity) {
        this.task = task;
    }

    @Override
    public void onDialogCancel(Dialog dialog){
        task.cancel(true);
        task.onCancel();
    }

}
