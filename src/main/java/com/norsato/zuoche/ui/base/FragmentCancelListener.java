/*
 * OnCancelListener counterpart of FragmentCancelCallback: cancelling the dialog cancels the
 * AsyncLoadTask with interruption and calls its onCancel.
 */
package com.norsato.zuoche.ui.base;

import android.content.DialogInterface;

class FragmentCancelListener implements DialogInterface.OnCancelListener {

    final AsyncLoadTask task;

    FragmentCancelListener(AsyncLoadTask task, BaseFragment fragment){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        task.onCancel();
    }
}
