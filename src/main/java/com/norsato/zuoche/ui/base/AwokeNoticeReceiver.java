/*
 * Receives awoke_notice_action broadcasts, rebuilds the Awoke from the json extra through
 * CacheKeyUtils, and asks the activity to show a dialog with the content extra.
 */
package com.norsato.zuoche.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.text.util.CacheKeyUtils;
import com.norsato.zuoche.traffic.Awoke;

class AwokeNoticeReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    AwokeNoticeReceiver(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and both extras are read only after this check.
        if (intent.getAction().equals("awoke_notice_action")){
            String content = intent.getStringExtra("content");
            String json = intent.getStringExtra("json");
            Awoke awoke = (Awoke) CacheKeyUtils.fromJson(activity.appComponent, Awoke.class, json);
            activity.showAwokeDialog(awoke, content);
        }
    }
}
