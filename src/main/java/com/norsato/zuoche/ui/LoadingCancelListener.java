/*
 * When the loading dialog is cancelled, this listener cancels the subway search task and then
 * calls that task's onCancel handler.
 */
package com.norsato.zuoche.ui;

import android.app.Dialog;

import com.norsato.ui.myview.DialogCancelCallback;

class LoadingCancelListener implements DialogCancelCallback {
    LoadingCancelListener(SubwaySearchTask task){
        this.task=task;
    }
    final SubwaySearchTask task;
  @Override
  public void onDialogCancel(Dialog paramDialog) {
      task.cancel(true);
      task.onCancel();
  }
}
