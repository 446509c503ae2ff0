/*
 * Forwards a click on a chat row's image to ServiceOnline.onImageClicked, passing that row's
 * ChatRecord and the clicked view.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.zuoche.message.ChatRecord;

class ChatOptionsClickListener implements View.OnClickListener{

	final ChatRecord chatRecord;
	final ServiceItemHolder holder;
	
	ChatOptionsClickListener(ServiceItemHolder serviceItemHolder,
			ChatRecord record) {
		holder=serviceItemHolder;
		chatRecord=record;
	}
	
	@Override
	public void onClick(View v) {
		ServiceOnline.onImageClicked(holder.chatRecordAdapter.serviceOnline, chatRecord, v);
	}

}
