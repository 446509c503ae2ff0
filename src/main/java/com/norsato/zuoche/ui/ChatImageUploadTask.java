package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Sends the image of one chat record as a consultation; like ChatSendTask, the send state moves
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
        Bitmap bitmap = record.getBitmap();
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        recordDate = ((MessageServiceImpl) ((BaseActivity) this.serviceOnline).messageManager).createConsultation(
                null, out.toByteArray());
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
