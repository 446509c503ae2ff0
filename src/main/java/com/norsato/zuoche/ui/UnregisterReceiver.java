/*
 * Broadcast receiver that sets the main activity's pending travel click flag when an intent with
 * the action "unregister" arrives, in any letter case.
 */
package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UnregisterReceiver extends BroadcastReceiver {
    final MainActivity activity;

    UnregisterReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("unregister")) {
            this.activity.pendingTravelClick = true;
        }
    }

}
