/*
 * Handles the switch on one awoke row: it turns that awoke on or off, sets the row's status text
 * and colour to match, and then has AwokeActivity send the changed awoke.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.norsato.zuoche.traffic.Awoke;

import app.cache.core.CodecUtil;

/**
 * Switches one awoke on or off, updates its row's status text the way showAwokeGroups sets it,
 * and broadcasts the change.
 */
class AwokeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final AwokeActivity activity;
    final AwokeHolder holder;
    final Awoke awoke;

    AwokeToggleListener(AwokeActivity activity, AwokeHolder holder, Awoke awoke) {
        this.activity = activity;
        this.holder = holder;
        this.awoke = awoke;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            awoke.openSwitch();
            // Falls back to green when the activity has no theme colour; parseColor needs a colour
            // string such as #55c677.
            holder.statusText.setTextColor(Color.parseColor(CodecUtil.isNullOrEmpty(activity.themeColor) ? "#55c677" : activity.themeColor));
            holder.statusText.setText("提醒");
        } else {
            awoke.closeSwitch();
            holder.statusText.setTextColor(Color.parseColor("#7d8488"));
            holder.statusText.setText("不提醒");
        }
        // Runs after the switch change, so the awoke sent already carries its new state.
        AwokeActivity.sendAwoke(activity, awoke);
    }
}
