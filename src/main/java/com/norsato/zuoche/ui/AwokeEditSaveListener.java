/*
 * Handles confirmation of the edit screen's dialog by deleting the edited reminder. It stops any
 * ringing, switches the reminder off, marks it deleted, refreshes and persists it, and broadcasts
 * the deletion. It then returns the reminder as JSON under "json" with RESULT_OK and closes the
 * screen. Cancelling does nothing.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.traffic.Awoke;

class AwokeEditSaveListener implements AlertDialogListener {
    final AwokeEditActivity activity;

    AwokeEditSaveListener(AwokeEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.awoke.stopRinging();
        activity.awoke.closeSwitch();
        activity.awoke.applyDelete();
        activity.awoke.refresh();
        activity.awoke.flush();

        activity.broadcastDelete(activity.awoke);

        // 返回提醒的json数据
        Intent intent = new Intent();
        intent.putExtra("json", JsonNode.toJson(activity.awoke, activity.appComponent.getEventBus().find(Awoke.class)));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.exitAnimation();
    }

    @Override
    public void onCancel() {

    }
}
