/*
 * Sends one chat record's content as a consultation in the background and steps the record's send
 * state: ready before start, then sending, then success or failure. onFinish stamps the send time,
 * saves the record and redraws the chat list. A successful send also swaps a visible reconnect
 * button for the option view.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import app.cache.core.CodecUtil;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.Date;

class ChatSendTask extends LoadingTask {
    private String content; //要发送的内容
    ChatRecord record;
    private Date recordDate;
    final ServiceOnline serviceOnline;

    public ChatSendTask(ServiceOnline serviceOnline, Activity context, ChatRecord record) {
        super(serviceOnline, context, "", true);
        this.serviceOnline = serviceOnline;
        this.record = record;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] arrPram = (String[]) params;

        content = record.getContent();
        if (record != null) {
            record.setSendState(ChatRecord.sending.id);
        }

        recordDate = ((MessageServiceImpl) ((BaseActivity) this.serviceOnline).messageManager).createConsultation(
                content, null);
        // Succeeds only when the content is not empty and the consultation call returned a date.
        return !CodecUtil.isNullOrEmpty(content) && recordDate != null;
    }

    @Override
    protected void onFailure() {
        if (record != null) {
            record.setSendState(ChatRecord.sendFailed.id);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        record.setSendState(ChatRecord.readyToSend.id);
    }

    @Override
    protected void onSuccess() {
        if (record != null) {
            record.setSendState(ChatRecord.sendSuccess.id);
        }

        // After a successful send, a visible reconnect button is replaced by the option view.
        if (this.serviceOnline.reconnectButton.isShown()) {
            this.serviceOnline.showViews(this.serviceOnline.optionView);
            this.serviceOnline.hideViews(this.serviceOnline.reconnectButton);
        }
    }

    @Override
    protected void onFinish() {
        if (record != null) {
            // The record gets the finish time as its send time and is refreshed and flushed before
            // the list is redrawn.
            record.setSendTime(new Date());
            record.refreshTimestamp();
            record.flush();
        }

        this.serviceOnline.chatAdapter.notifyDataSetChanged();
    }
}
