/*
 * Asks messageManager to create a consultation with empty text and a null second argument, without
 * a loading message. It succeeds when a server time comes back, and both outcome callbacks are
 * empty.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.util.Date;

class ServiceCheckTask extends LoadingTask {
	private Date serverTime;

	final ServiceOnline serviceOnline;

	public ServiceCheckTask(ServiceOnline o, Activity a) {
		super(o, a, "", true);
		serviceOnline = o;
	}

	@Override
	protected void onFailure() {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		serverTime = ((MessageServiceImpl) ((BaseActivity) serviceOnline).messageManager).createConsultation("", null);
		// A null server time maps to false, which LoadingTask presumably routes to onFailure.
		return serverTime != null;
	}

	@Override
	protected void onSuccess() {
	}
}
