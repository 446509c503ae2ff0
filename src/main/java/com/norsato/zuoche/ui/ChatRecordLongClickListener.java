/*
 * Hands a long press on one chat record to ServiceOnline.onRecordLongClicked, along with the
 * holder adapter's serviceOnline and the view. Returning true consumes the event.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatRecordLongClickListener implements View.OnLongClickListener {
    final ServiceItemHolder holder;
    final ChatRecord record;

    ChatRecordLongClickListener(ServiceItemHolder holder, ChatRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public boolean onLongClick(View v) {
        ServiceOnline.onRecordLongClicked(this.holder.chatRecordAdapter.serviceOnline, this.record,v);
        return true;
    }
}
