/*
 * Retries sending a chat record when its resend control is clicked. The row's status image
 * switches to a loading drawable running the given animation, the chat list is told to redraw, and
 * a new ChatSendTask sends the same record again.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.view.animation.Animation;

import com.norsato.R;
import com.norsato.zuoche.message.ChatRecord;

class ChatResendClickListener implements View.OnClickListener{
	
	final Animation animation;
	final ChatRecord chatRecord;
	final ServiceItemHolder holder;
	
	ChatResendClickListener(ServiceItemHolder serviceItemHolder,
			Animation anim,ChatRecord record) {
		holder=serviceItemHolder;
		animation=anim;
		chatRecord=record;
	}
	
	@Override
	public void onClick(View v) {
		holder.userSendingImage.setImageResource(R.drawable.refresh_loading);
		holder.userSendingImage.startAnimation(animation);
		holder.chatRecordAdapter.serviceOnline.chatAdapter.notifyDataSetChanged();
		new ChatSendTask(holder.chatRecordAdapter.serviceOnline, holder.chatRecordAdapter.serviceOnline, chatRecord).execute(new String[0]);
	}
	
}
