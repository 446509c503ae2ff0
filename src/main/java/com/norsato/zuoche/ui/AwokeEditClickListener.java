/*
 * Opens the edit screen for one reminder. The reminder is serialized to JSON with what the event
 * bus finds for Awoke and passed as "extra_value". The screen is started for a result with request
 * code 12, which the activity's result handling has to match.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.view.View;

import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Awoke;

// 编辑链接处理器，跳转到编辑页面
class AwokeEditClickListener implements View.OnClickListener {
    final AwokeActivity activity;
    final Awoke awoke;

    AwokeEditClickListener(AwokeActivity activity, Awoke awoke) {
        this.activity = activity;
        this.awoke = awoke;
    }

    @Override
    public void onClick(View v) {
        String json = JsonNode.toJson(awoke, activity.appComponent.getEventBus().find(Awoke.class));
        Intent intent = new Intent(activity, AwokeEditActivity.class);
        intent.putExtra("extra_value", json);
        activity.startActivityForResult(intent, 12);
    }
}
