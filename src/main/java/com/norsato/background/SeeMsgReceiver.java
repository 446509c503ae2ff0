package com.norsato.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On "filter_see_msg" (the messages were seen) takes the push notification away and lets the
 * device sleep again.
 */
final class SeeMsgReceiver extends BroadcastReceiver {
	private final PushService service;

	SeeMsgReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.pushing = false;
		service.notificationManager.cancel(PushHandler.NOTIFICATION_ID);
		service.releaseWakeLock();
	}
}
