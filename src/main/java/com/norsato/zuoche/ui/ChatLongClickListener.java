/*
 * Forwards a long press on a chat row to ServiceOnline.onRecordLongClicked, passing the row's
 * ChatRecord and the pressed view.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatLongClickListener implements View.OnLongClickListener{

	final ChatRecord chatRecord;
	final ServiceItemHolder holder;
	
	ChatLongClickListener(ServiceItemHolder serviceItemHolder,
			ChatRecord record) {
		holder=serviceItemHolder;
		chatRecord=record;
	}
	
	@Override
	public boolean onLongClick(View v) {
		ServiceOnline.onRecordLongClicked(holder.chatRecordAdapter.serviceOnline, chatRecord, v);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
	
}
