/*
 * Long-click listener tied to one chat record in a row. It passes the record, the view and the
 * adapter's ServiceOnline to ServiceOnline.onRecordLongClicked.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatRecordLongClickListener2 implements View.OnLongClickListener {
    final ServiceItemHolder holder;
    final ChatRecord record;

    ChatRecordLongClickListener2(ServiceItemHolder holder, ChatRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public boolean onLongClick(View v) {
        ServiceOnline.onRecordLongClicked(holder.chatRecordAdapter.serviceOnline, record, v);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
