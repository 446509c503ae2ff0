/*
 * Loads one push message's detail by reference in the background and, on success, appends it to
 * the message list adapter. doInBackground stores the result in systemMessage for onSuccess and
 * returns whether a message was found.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.message.SystemMessageVo;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.ArrayList;
import java.util.List;

class SystemMessageLoadTask extends LoadingTask {

    String reference;
    SystemMessageVo systemMessage;
    final UserMessageActivity userMessageActivity;

    public SystemMessageLoadTask(UserMessageActivity activity, Activity context) {
        super(activity, context, "", true);
        userMessageActivity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        reference = ((String[]) params)[0];
        MessageMarker messageMarker = userMessageActivity.messageManager;
        systemMessage = ((MessageServiceImpl) messageMarker).getPushMessageDetail(reference);
        return systemMessage != null;
    }

    @Override
    protected void onSuccess() {
        List items = userMessageActivity.adapter.getData();
        // When the adapter has no data yet, a new list is started so the first message is still
        // shown. setData then hands the list back to the adapter.
        if (items == null)
            items = new ArrayList<Object>();
        items.add(systemMessage);
        userMessageActivity.adapter.setData(items);
    }

}
