/*
 * Receives new_consult broadcasts for the online service screen, rebuilds a ChatRecord from the
 * JSON in the object extra, and appends it to the chat adapter's list. Records in an ended, survey
 * or satisfaction-prompt state save the chat's end time and may swap the option view for the
 * reconnect button. Any other record brings back the option and chat views. The record is marked
 * read and has its timestamp refreshed before it is added.
 */
package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.List;

import app.common.text.util.CacheKeyUtils;

class ConsultReceiver extends BroadcastReceiver {

    ConsultReceiver(ServiceOnline serviceOnline) {
        super();
        this.serviceOnline = serviceOnline;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (!action.equals("new_consult")) {
            return;
        }
        String id = intent.getStringExtra("object");
        ChatRecord chat = (ChatRecord) CacheKeyUtils.fromJson(serviceOnline.appComponent, ChatRecord.class, id);
        // A null result drops the broadcast without changing any view or the list.
        if (chat == null) {
            return;
        }
        chat.setReaded(ChatRecord.messageRead.id);
        if (chat.hasState(ChatRecord.consultEnded)
            || chat.hasState(ChatRecord.satisfactionSurvey)
            || chat.hasState(ChatRecord.satisfactionPrompt)) {
            chat.setLastStatus(ChatRecord.lastMessage.id);
            ((MessageServiceImpl) ((BaseActivity) serviceOnline).messageManager).saveLastChatEndTime();
            boolean findSatisfactionPrompt = true;
            if (chat.hasState(ChatRecord.satisfactionPrompt)) {
                List chats = serviceOnline.chatAdapter.getData();
                // Only the latest record not sent by the user decides
                for (int i = chats.size() - 1; i >= 0; i--) {
                    ChatRecord record = (ChatRecord) chats.get(i);
                    if (record.isFromUser()) {
                        continue;
                    }
                    // The test reads the record's states. An empty list, or one with only user
                    // records, keeps the flag true.
                    if (!record.hasState(ChatRecord.consultEnded)
                        && !record.hasState(ChatRecord.satisfactionSurvey)) {
                        findSatisfactionPrompt = false;
                    }
                    break;
                }

            }
            // For a satisfaction-prompt record, the views swap only when the latest non-user
            // record already has an ended or survey state. For example, if the last agent message
            // is an ordinary reply, the flag turns false and the option view stays.
            if (findSatisfactionPrompt) {
                serviceOnline.showViews(serviceOnline.reconnectButton);
                serviceOnline.hideViews(serviceOnline.optionView);
            }
        } else {
            serviceOnline.showViews(serviceOnline.optionView, serviceOnline.chatView);
            serviceOnline.hideViews(serviceOnline.reconnectButton);
        }
        chat.refreshTimestamp();
        chat.flush();
        List chats = serviceOnline.chatAdapter.getData();
        // getTime and currentTimeMillis are both in milliseconds, so a record sent 120000 ms (two
        // minutes) or more ago is flagged to show its send time.
        if (System.currentTimeMillis() - chat.getSendTime().getTime() >= 120000L) {
            chat.setShowTime(ChatRecord.showSendTime.id);
        }
        // The list from getData is appended to and passed back through setData, so the new record
        // ends up last.
        chats.add(chat);
        serviceOnline.chatAdapter.setData(chats);
    }

    final ServiceOnline serviceOnline;
}
