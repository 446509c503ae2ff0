/*
 * Background task that fetches the detail of one push message by its reference, with the service's
 * pushDisabled flag raised for the whole fetch.
 */
package com.norsato.service;

import android.os.AsyncTask;

import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.message.service.MessageServiceImpl;

class ReadMessageTask extends AsyncTask<Void, Void, Boolean>{

	final PushService service;
	private PushMessage pushMessage;
	
	public ReadMessageTask(PushService s,PushMessage m){
		this.service = s;
		this.pushMessage = m;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		((MessageServiceImpl)service.messageService).getPushMessageDetail(pushMessage.getReference());
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		service.pushDisabled = false;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Set on the UI thread before doInBackground starts; onPostExecute lowers it afterwards.
		service.pushDisabled = true;
	}

}
