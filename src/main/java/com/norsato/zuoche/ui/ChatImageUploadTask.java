package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;

import app.cache.core.CodecUtil;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Sends one chat record, its image or (resent from the menu) its text, as a consultation; like ChatSendTask, the send state moves
 * from ready to sending, then to success or failure.
 */
class ChatImageUploadTask extends LoadingTask {
    private ChatRecord record;
    private Date recordDate;
    final ServiceOnline serviceOnline;

    public ChatImageUploadTask(ServiceOnline serviceOnline, Activity context, ChatRecord record) {
        super(serviceOnline, context, "", true);
        this.serviceOnline = serviceOnline;
        this.record = record;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        record.setSendState(ChatRecord.sending.id);
        // The chat menu's resend hands text records here too: they go with their content.
        byte[] image = null;
        Bitmap bitmap = record.getBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            image = out.toByteArray();
        } else if (CodecUtil.isNullOrEmpty(record.getContent())) {
            return false;
        }
        recordDate = ((MessageServiceImpl) ((BaseActivity) this.serviceOnline).messageManager).createConsultation(
                record.getContent(), image);
        return recordDate != null;
    }

    @Override
    protected void onFailure() {
        record.setSendState(ChatRecord.sendFailed.id);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        record.setSendState(ChatRecord.readyToSend.id);
    }

    @Override
    protected void onSuccess() {
        record.setSendState(ChatRecord.sendSuccess.id);
    }

    @Override
    protected void onFinish() {
        record.setSendTime(new Date());
        record.refreshTimestamp();
        record.flush();
        this.serviceOnline.chatAdapter.notifyDataSetChanged();
    }
}
