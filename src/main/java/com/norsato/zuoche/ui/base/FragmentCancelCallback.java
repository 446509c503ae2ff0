/*
 * Dialog cancel callback that cancels its AsyncLoadTask with interruption and then runs the task's
 * onCancel; the fragment argument is not kept.
 */
package com.norsato.zuoche.ui.base;

import android.app.Dialog;

import com.norsato.ui.myview.DialogCancelCallback;

class FragmentCancelCallback implements DialogCancelCallback {

    final AsyncLoadTask task;

    FragmentCancelCallback(AsyncLoadTask task, BaseFragment fragment){
        this.task = task;
    }

    @Override
    public void onDialogCancel(Dialog dialog) {
        task.cancel(true);
        task.onCancel();
    }

}
