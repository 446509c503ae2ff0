/*
 * Handles a tap on a chat record's action. While the record still has the readyToSend send state,
 * it passes the record to ServiceOnline's satisfaction request when needRate is true, or to its
 * quit-queue request otherwise. Once that state is gone, it only shows a toast, with different
 * text for each case, saying the action was already taken.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatRecordClickListener implements View.OnClickListener {
    ChatRecordClickListener(ServiceItemHolder serviceItemHolder, ChatRecord record, boolean needRate) {
        this.serviceItemHolder = serviceItemHolder;
        this.record = record;
        this.needRate = needRate;
    }

    @Override
    public void onClick(View view) {
        if (record.hasSendState(ChatRecord.readyToSend)) {
            if (needRate) {
                ServiceOnline.onSatisfactionRequested(serviceItemHolder.chatRecordAdapter.serviceOnline, record);
            } else {
                ServiceOnline.onQuitQueueRequested(serviceItemHolder.chatRecordAdapter.serviceOnline, record);
            }
        } else {
            if (needRate) {
                serviceItemHolder.chatRecordAdapter.serviceOnline.showToast("亲，您已经评价了");
            } else {
                serviceItemHolder.chatRecordAdapter.serviceOnline.showToast("亲，您已经退出排队了");
            }
        }
    }

    final ServiceItemHolder serviceItemHolder;
    final ChatRecord record;
    final boolean needRate;
}
