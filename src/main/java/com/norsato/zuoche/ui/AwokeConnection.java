package com.norsato.zuoche.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsato.service.AwokeBinder;

/**
 * Gives the reminder notice screen the bound AwokeService, whose alarm it stops on leaving.
 */
class AwokeConnection implements ServiceConnection {
	final AwokeNoticeActivity activity;

	AwokeConnection(AwokeNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.awokeService = ((AwokeBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.awokeService = null;
	}
}
