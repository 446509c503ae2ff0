/*
 * Long-press listener for one chat record. It hands the record, the pressed view and the adapter's
 * ServiceOnline to ServiceOnline.onRecordLongClicked.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatRecordLongPressListener implements View.OnLongClickListener {
    final ServiceItemHolder holder;
    final ChatRecord record;

    ChatRecordLongPressListener(ServiceItemHolder holder, ChatRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public boolean onLongClick(View view) {
        ServiceOnline.onRecordLongClicked(holder.chatRecordAdapter.serviceOnline, record, view);
        // True marks the event as handled, so Android does not also send a click.
        return true;
    }
}
