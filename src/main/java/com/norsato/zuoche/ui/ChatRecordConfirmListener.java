/*
 * Dialog callback that, on confirm, sets the record's content to "2" and sends it again through
 * ChatSendTask, with serviceOnline as both owner arguments; cancel does nothing.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.message.ChatRecord;

class ChatRecordConfirmListener implements AlertDialogListener{
	ChatRecordConfirmListener(ServiceOnline serviceOnline,ChatRecord record){
		this.serviceOnline = serviceOnline;
		this.record = record;
	}
	final ServiceOnline serviceOnline;
	final ChatRecord record;
	@Override
	public void onConfirm() {
		record.setContent("2");
		new ChatSendTask(serviceOnline, serviceOnline, record).execute(new String[0]);
	}
	@Override
	public void onCancel() {
		
	}
	
}
