/*
 * Polling loop for the push service. Until the service is destroyed, it polls the message service
 * and hands each message to the poll handler, tagged 17 for system messages or 18 for consultation
 * subjects. It stops the polling service and the push service once neither a current nor an
 * auto-login user exists. After each delivered message it starts the heartbeat with message 8 if
 * the heartbeat is not already running.
 */
package com.norsato.service;

import android.os.Message;

import app.util.CommonUtils;

import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.system.account.CityVisibility;

class PushMessageThread extends Thread{

	final PushService service;
	
	PushMessageThread(PushService s,String name){
		super(name);
		this.service = s;
	}
	
	@Override
	public void run() {
		while(!service.destroyed){
			if(null == ((CityVisibility)service.systemService).getCurrentUser()
					&& null == ((CityVisibility)service.systemService).loadAutoLoginUser()){
				PushService.LOG.warn("pushService消息服务被停止,原因：用户为空");
				CommonUtils.stopPollingService(service, 
						PushService.class, "com.norsato.zuoche.push");
				service.stopSelf();
				// Clearing pollThread and breaking ends this thread at once instead of waiting for
				// destroyed to be set.
				service.pollThread = null;
				break;
			}
			PushMessage pollMsg = ((MessageServiceImpl)service.messageService).poll();
			if(null != pollMsg){
				Message msg = new Message();
				msg.obj = pollMsg;
				if(pollMsg.matchesSubject(PushMessage.systemMsg))
					msg.what = 17;
				else if(pollMsg.matchesSubject(PushMessage.consultReplyMsg)
						|| pollMsg.matchesSubject(PushMessage.exitQueueMsg)
						|| pollMsg.matchesSubject(PushMessage.exitQueueNoticeMsg)
						|| pollMsg.matchesSubject(PushMessage.closeMsg)
						|| pollMsg.matchesSubject(PushMessage.surveyMsg)
						|| pollMsg.matchesSubject(PushMessage.surveyNoticeMsg)
						|| pollMsg.matchesSubject(PushMessage.serverOfflineMsg))
					msg.what = 18;
				service.pollHandler.sendMessage(msg);
				if(!PushService.isHeartbeatRunning(service))
					service.messageHandler.sendEmptyMessage(8);
			}
		}//while
	}

}
