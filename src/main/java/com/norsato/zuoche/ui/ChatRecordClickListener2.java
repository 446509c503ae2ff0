/*
 * Click listener tied to one chat record in a list row. A tap passes that record, the clicked view
 * and the adapter's ServiceOnline instance to ServiceOnline.onImageClicked.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatRecordClickListener2 implements View.OnClickListener {
    final ServiceItemHolder holder;
    final ChatRecord record;

    ChatRecordClickListener2(ServiceItemHolder holder, ChatRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        ServiceOnline.onImageClicked(holder.chatRecordAdapter.serviceOnline, record, v);
    }
}
