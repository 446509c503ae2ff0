/*
 * Confirm handler for an awoke dialog: it winds down an open awoke, broadcasts the awoke locally
 * as JSON, and then tells the activity it was confirmed.
 */
package com.norsato.zuoche.ui.base;

import android.content.Intent;

import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.traffic.Awoke;

class AwokeCloseListener implements AlertDialogListener {

    final BaseActivity activity;
    final Awoke awoke;

    AwokeCloseListener(BaseActivity activity, Awoke awoke){
        this.activity = activity;
        this.awoke = awoke;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent();
        // A closed awoke skips these shutdown steps and the intent keeps no action, but the JSON
        // extra and the confirm callback still happen.
        if (awoke.isOpened()) {
            awoke.stopRinging();
            awoke.closeSwitch();
            awoke.refresh();
            awoke.flush();
            intent.setAction("delete_awoke");
        }
        intent.putExtra("json",
                JsonNode.toJson(awoke,
                        activity.appComponent.getEventBus().find(Awoke.class)));
        activity.localBroadcastManager.sendBroadcast(intent);
        activity.onAwokeConfirmed(awoke);
    }

    @Override
    public void onCancel() {

    }
}
