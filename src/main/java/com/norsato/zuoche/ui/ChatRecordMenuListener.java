/*
 * Handles taps in the long-press popup of a chat message; the action depends on the tapped item's
 * Integer tag and on whether the long-pressed view stored on the menu is an image or text. For an
 * image, 0 deletes and 1 resends. For text, 0 copies, 1 deletes and 2 resends. Deleting marks the
 * record, flushes it and removes it from the adapter data. Resending works only for the user's own
 * messages and restarts a ChatImageUploadTask.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ui.myview.ItemActionListener;
import com.norsato.zuoche.message.ChatRecord;

import app.cache.core.CodecUtil;

import java.util.List;

/**
 * 聊天长按item弹出框 点击事件
 */
class ChatRecordMenuListener implements ItemActionListener {
    final ServiceOnline service;
    final ChatRecord record;

    ChatRecordMenuListener(ServiceOnline service, ChatRecord ChatElement) {
        this.service = service;
        this.record = ChatElement;
    }

    @Override
    public void onItemAction(View actionView, int Position) {
        // The tag must be an Integer; a null tag fails with NullPointerException when unboxed
        // below.
        Integer tag = (Integer) actionView.getTag();
        View longClickComp = (View) service.menu.getMenuView().
                getTag(R.id.longclickview);
        // The long-pressed view is stored on the menu view under R.id.longclickview, and its type
        // selects which tag numbers mean what.
        if (longClickComp instanceof ImageView) {
            if (tag.intValue() == 0) {
                record.setDeleteState(ChatRecord.messageDeleted.id);
                record.refreshTimestamp();
                record.flush();
                List data = service.chatAdapter.getData();
                // The index is taken before removal, so the list scrolls to where the deleted
                // message used to be.
                int index = data.indexOf(record);
                data.remove(record);
                service.chatAdapter.scrollToPosition(index);
            } else if (1 == tag.intValue()
                    &&
                    record.isFromUser()
                    ) {
                record.setSendState(ChatRecord.readyToSend.id);
                record.refreshTimestamp();
                record.flush();
                service.chatAdapter.notifyDataSetChanged();
                // The record is marked ready and the list refreshed before the upload starts, so
                // the pending state shows at once.
                new ChatImageUploadTask(service, service, record).execute(new String[0]);
            }
        } else if (longClickComp instanceof TextView) {
            TextView v = (TextView) longClickComp;
            if (tag.intValue() == 0) {
                String str = CodecUtil.toString(v.getText());
                // Copies the message text exactly as the long-pressed TextView shows it.
                service.menu.getMenuView().copyText(str);
            } else if (1 == tag.intValue()) {
                record.setDeleteState(ChatRecord.messageDeleted.id);
                record.refreshTimestamp();
                record.flush();
                List data = service.chatAdapter.getData();
                int index = data.indexOf(record);
                data.remove(record);
                service.chatAdapter.scrollToPosition(index);
            } else if (2 == tag.intValue()
                    &&
                    record.isFromUser()
                    ) {
                record.setSendState(ChatRecord.readyToSend.id);
                record.refreshTimestamp();
                record.flush();
                service.chatAdapter.notifyDataSetChanged();
                new ChatImageUploadTask(service, service, record).execute(new String[0]);
            }
        }
    }
}
