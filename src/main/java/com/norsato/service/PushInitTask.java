/*
 * Background task that starts polling on the push service's message service, when one is set, and
 * always reports true.
 */
package com.norsato.service;

import android.os.AsyncTask;

import com.norsato.zuoche.message.service.MessageServiceImpl;

public class PushInitTask extends AsyncTask<String,Void,Boolean>{

	final PushService service;
	
	public PushInitTask(PushService s){
		this.service = s;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		if(service.messageService != null)
			((MessageServiceImpl)service.messageService).startPolling();
		return true;
	}

}
