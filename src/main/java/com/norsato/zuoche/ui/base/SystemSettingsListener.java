/*
 * Confirm handler of the network dialog that opens the top-level system settings screen through
 * the task's activity at every SDK level; cancel does nothing.
 */
package com.norsato.zuoche.ui.base;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.norsato.ui.myview.AlertDialogListener;

class SystemSettingsListener implements AlertDialogListener {
    final NetworkDialogTask task;
    SystemSettingsListener(NetworkDialogTask task){
        this.task = task;
    }

    @Override
    public void onConfirm() {
        int sdk = Build.VERSION.SDK_INT;
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        task.activity.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
