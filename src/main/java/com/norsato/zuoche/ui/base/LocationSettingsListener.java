/*
 * Confirm handler of the location dialog that starts the system location-source settings screen
 * from the task's activity; cancelling changes nothing.
 */
package com.norsato.zuoche.ui.base;

import android.content.Intent;
import android.provider.Settings;

import com.norsato.ui.myview.AlertDialogListener;

class LocationSettingsListener implements AlertDialogListener {
    final LocationDialogTask task;
    LocationSettingsListener(LocationDialogTask task){
        this.task = task;
    }
    @Override
    public void onConfirm() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        task.activity.startActivity(intent);
    }

    @Override
    public void onCancel() {

    }
}
