/*
 * Reacts to a reminder row's on/off toggle. It relabels and recolors the row's status text from
 * the toggle's new value, and it flips the reminder's own switch from the reminder's current
 * state. It then refreshes and persists the reminder and has the activity broadcast it. The text
 * and the model are set independently, so they can disagree if the reminder's state was out of
 * step with the toggle.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.ui.base.BaseActivity;

// onCheckedChange处理器
class AwokeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AwokeActivity activity;
    final AwokeHolder holder;
    final Awoke awoke;

    AwokeCheckedListener(AwokeActivity activity, AwokeHolder holder, Awoke awoke) {
        this.activity = activity;
        this.holder = holder;
        this.awoke = awoke;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {// 开关打开
            this.holder.statusText.setTextColor(Color.parseColor((((BaseActivity) this.activity).themeColor)));
            this.holder.statusText.setText("提醒");
        } else {// 开关关闭
            this.holder.statusText.setTextColor(Color.parseColor("#7d8488"));
            this.holder.statusText.setText("不提醒");
        }

        // Only an opened or closed reminder changes state; a reminder in any other state goes
        // straight to refresh and flush.
        if (awoke.isOpened()) {
            awoke.stopRinging();
            awoke.closeSwitch();
        } else if (awoke.isClosed()) {
            awoke.applyCreate();
            awoke.openSwitch();
        }
        awoke.refresh();
        awoke.flush();

        activity.broadcastAwoke(awoke);
    }
}
