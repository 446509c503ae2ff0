/*
 * Submits a consultation rating for one chat record in the background and tracks the attempt in
 * the record's send state. The record is set to ready-to-send before the work starts and to
 * sending during it. It then ends in success or failure, and either end also refreshes the
 * record's timestamp and flushes it. The task returns true when submitConsultScore gives back a
 * non-null result.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;

class ChatRatingTask extends LoadingTask{
	final ServiceOnline outer;

	private ChatRecord chatRecord;
	private int score;

	public ChatRatingTask(ServiceOnline sol, Activity act,
						  ChatRecord chatRecord, int score) {
		super(sol,act,"",true);
		this.outer=sol;
		this.chatRecord = chatRecord;
		this.score = score;
	}
	@Override
	protected void onFailure() {
		if (chatRecord != null) {
			chatRecord.setSendState(ChatRecord.sendFailed.id);
			chatRecord.refreshTimestamp();
			chatRecord.flush();
		}
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		String[] array = (String[]) paramArrayOfParams;
		String convId = chatRecord.getConversationId();
		chatRecord.setSendState(ChatRecord.sending.id);
		String gradeId = "";
		// Maps the 1–6 score onto a grade id in reverse: 1–2 gives "3", 3–4 gives "2" and 5–6
		// gives "1", so a score of 5 submits "1". Any other score matches no case.
		switch (score) {
		case 1:
		case 2:
			gradeId = "3";
			break;
		case 3:
		case 4:
			gradeId = "2";
			break;
		case 5:
		case 6:
			gradeId = "1";
			break;
		}
		return ((MessageServiceImpl) ((BaseActivity) outer).messageManager).submitConsultScore(convId,gradeId) != null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		chatRecord.setSendState(ChatRecord.readyToSend.id);
	}

	@Override
	protected void onSuccess() {
		if (chatRecord!=null) {
			chatRecord.setSendState(ChatRecord.sendSuccess.id);
			chatRecord.refreshTimestamp();
			chatRecord.flush();
		}
	}

}
