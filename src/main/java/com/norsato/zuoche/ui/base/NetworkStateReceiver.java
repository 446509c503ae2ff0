/*
 * Receiver that maps four broadcast actions onto the activity. A verify error opens login with
 * code 1000, network_action calls onLoadFinished, and the other two start a delayed check.
 */
package com.norsato.zuoche.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetworkStateReceiver extends BroadcastReceiver{

    final BaseActivity activity;
    NetworkStateReceiver(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("filter_verify_error")) {
            activity.openLogin(1000);
        }else if (intent.getAction().equals("not_network")){
            if (!activity.cameraCheckPending){
                activity.delayedCameraCheck();
            }
        }else if (intent.getAction().equals("not_permission")){
            if (!activity.locationCheckPending){
                activity.delayedLocationCheck();
            }
        }else if (intent.getAction().equals("network_action")){
            activity.onLoadFinished();
        }
    }
}
