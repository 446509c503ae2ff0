/*
 * Push heartbeat handler: message 8 sends a heartbeat and schedules message 9 a minute later on
 * messageHandler to check for a timeout.
 */
package com.norsato.service;

import android.os.Handler;
import android.os.Message;

class PushHeartbeatHandler extends Handler{

	final PushService service;
	
	PushHeartbeatHandler(PushService s){
		this.service = s;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		if(8 == what){
			PushService.sendHeartbeat(service);
			service.messageHandler.sendEmptyMessageDelayed(9, 60000);
		}else if(9 == what){
			PushService.checkHeartbeatTimeout(service);
		}
	}

}
