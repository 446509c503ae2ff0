/*
 * Turns polled push messages into a local broadcast or a system notification, depending on which
 * activity tops the front task. For what 17 (system messages), it passes the message to
 * showPushMessage and then either broadcasts its reference to an open message list or prepares an
 * intent opening that list. For what 18 (consultation messages), it converts the message to a chat
 * record, sets and flushes the record's state by subject, and then broadcasts the record JSON to
 * an open chat screen or notifies only if the record is recent. Any other what gives an empty
 * notification with no tap action.
 */
package com.norsato.service;

import app.cache.core.CodecUtil;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;


import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.ServiceOnline;
import com.norsato.zuoche.ui.UserMessageActivity;

import java.util.Date;
import java.util.List;

class PushNotifyHandler extends Handler{

	final PushService service;
	
	PushNotifyHandler(PushService s){
		this.service = s;
	}
	
	@Override
	public void handleMessage(Message msg) {
		ActivityManager manager = (ActivityManager)
				service.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is asked for; an empty result leaves topActivityName null, which
        // matches neither screen and so leads to a notification.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        String topActivityName = tasks.isEmpty() ? null :
        		tasks.get(0).topActivity.getClassName();
        PushMessage message = (PushMessage)msg.obj;
        
        String text = "有新消息在等您，点击查看!";
        String title = "";
        
        // Notification id 10001 serves consultations and 10002 system messages, so each kind
        // replaces only its own earlier notification.
        int nMsgId = 10001;
        PendingIntent contentIntent = null;
        if(17 == msg.what){
        	// Runs before the screen check, so it happens whether or not a notification follows.
        	service.showPushMessage(message);
        	title = "您有新的消息";
        	nMsgId = 10002;
        	if(UserMessageActivity.class.getName().equals(topActivityName)){
        		Intent intent = new Intent();
    			intent.setAction("new_msg_item");
    			intent.putExtra("extra_value", message.getReference());
    			service.localBroadcastManager.sendBroadcast(intent);
        		return;
        	}else{
        		Intent intent = new Intent(service,UserMessageActivity.class);
        		contentIntent = PendingIntent.getActivity(service, nMsgId,
        				intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	}
        }else if(18 == msg.what){
        	if(!CodecUtil.isNullOrEmpty(message.getContent()))
        		text = message.getContent();
        	ChatRecord record = ((MessageServiceImpl)service.messageService).toChatRecord(message);
        	// Each subject sets a record state; exit-queue and survey messages also mark it ready
        	// to send, and close and survey messages save the last chat end time.
        	if(message.matchesSubject(PushMessage.consultReplyMsg)){
    			record.setState(ChatRecord.consultStarted.id);
    			record.refreshTimestamp();
    			record.flush();
    		}else if(message.matchesSubject(PushMessage.exitQueueMsg)
    				|| message.matchesSubject(PushMessage.exitQueueNoticeMsg)){
    			if(message.matchesSubject(PushMessage.exitQueueMsg)){
    				record.setState(ChatRecord.consultQueued.id);
    				record.setSendState(ChatRecord.readyToSend.id);
    			}else{
    				record.setState(ChatRecord.consultEnded.id);
    			}
    			record.setShow(ChatRecord.queueMessageShown.id);
    			record.refreshTimestamp();
    			record.flush();
    		}else if(message.matchesSubject(PushMessage.closeMsg)){
    			record.setState(ChatRecord.consultEnded.id);
    			record.refreshTimestamp();
    			record.flush();
    			((MessageServiceImpl)service.messageService).saveLastChatEndTime();
    		}else if(message.matchesSubject(PushMessage.serverOfflineMsg)){
    			record.setState(ChatRecord.consultEnded.id);
    			record.refreshTimestamp();
    			record.flush();
    		}else if(message.matchesSubject(PushMessage.surveyMsg) 
    				|| message.matchesSubject(PushMessage.surveyNoticeMsg)){
    			if(message.matchesSubject(PushMessage.surveyMsg)){
    				record.setState(ChatRecord.satisfactionSurvey.id);
    				record.setSendState(ChatRecord.readyToSend.id);
    			}else{
    				record.setState(ChatRecord.satisfactionPrompt.id);
    			}
    			record.refreshTimestamp();
    			record.flush();
    			((MessageServiceImpl)service.messageService).saveLastChatEndTime();
    		}
    		// The record is serialized with the ChatRecord mapping found on the event bus, and
    		// this JSON feeds either the broadcast or the notification intent.
    		String itemJson = JsonNode.toJson(record,service.appComponent.getEventBus().find(ChatRecord.class));
    		if(ServiceOnline.class.getName().equals(topActivityName)){
    			Intent intent = new Intent();
    			intent.setAction("new_consult");
    			intent.putExtra("object", itemJson);
    			service.localBroadcastManager.sendBroadcast(intent);
    			return;
    		}else{
    			// records sent more than ten minutes ago are not notified
    			long minutes = 1000 *60 *10;
    			// The limit is 1000*60*10 = 600000 ms; a record sent 601000 ms ago is dropped, and
    			// one sent 599000 ms ago is notified.
    			if(new Date().getTime() - record.getSendTime().getTime() > minutes)
    				return;
    			Intent intent = new Intent(service,ServiceOnline.class);
    			intent.putExtra("object", itemJson);
    			contentIntent = PendingIntent.getActivity(service, nMsgId, 
    					intent, PendingIntent.FLAG_UPDATE_CURRENT);
    			nMsgId = 10001;
    			title = "小圈";
    		}
        }else{
        	contentIntent = null;
        	text = "";
        }
        // Switched off in the settings, nothing is notified; the message is kept all the same.
        if(!AppUtils.isNotificationEnabled(service))
        	return;
		
        // Any failure while building or posting is only logged with its message.
        try{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(service.app, null);
			// The vibrate pattern waits 300 ms, then alternates 100 ms of vibration with 300 ms
			// pauses.
			builder.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(contentIntent)
			.setWhen(System.currentTimeMillis())
			.setPriority(android.app.Notification.PRIORITY_DEFAULT)
			.setTicker(text)
			.setAutoCancel(true)
			.setVibrate(new long[]{ 300, 100, 300, 100, 300 })
			.setDefaults(android.app.Notification.DEFAULT_VIBRATE)
			.setSmallIcon(R.drawable.app_icon);
			service.notificationManager.notify(nMsgId, builder.build());
		} catch (Throwable e) {
			PushService.LOG.info(e. getMessage());
		}
		
	}

}
