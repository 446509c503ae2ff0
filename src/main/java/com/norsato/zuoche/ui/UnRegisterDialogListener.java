/*
 * On confirm, runs an UnregisterTask for the activity, passing it as both the owner and the
 * context; cancel leaves everything as it is.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;

class UnRegisterDialogListener implements AlertDialogListener {

    UnRegisterDialogListener(UnRegisterActivity activity) {
        this.unRegisterActivity = activity;
    }

    final UnRegisterActivity unRegisterActivity;

    @Override
    public void onConfirm() {
        UnregisterTask task = new UnregisterTask(unRegisterActivity, unRegisterActivity);
        task.execute(new String[0]);
    }

    @Override
    public void onCancel() {
    }
}
