package com.norsato.zuoche.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;

/**
 * Sends one chat record as ChatSendTask does, with its image when it has one (a record resent from
 * the menu may be text alone).
 */
class ChatImageUploadTask extends ChatSendTask {
    public ChatImageUploadTask(ServiceOnline serviceOnline, Activity context, ChatRecord record) {
        super(serviceOnline, context, record);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Bitmap bitmap = record.getBitmap();
        if (bitmap == null) {
            return super.doInBackground(params);
        }
        record.setSendState(ChatRecord.sending.id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return ((MessageServiceImpl) ((BaseActivity) this.serviceOnline).messageManager).createConsultation(
                record.getContent(), out.toByteArray()) != null;
    }
}
