package com.norsato.background;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.norsato.R;
import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.ui.UserMessageActivity;

/**
 * Turns a polled message (what 1) into a notification that opens the message list, while pushing is
 * enabled. With the screen off the service holds its wake lock until the messages are seen.
 */
final class PushHandler extends Handler {
	/** One notification for the pushed messages: a newer one replaces it. */
	static final int NOTIFICATION_ID = 10003;

	private final PushService service;

	PushHandler(PushService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (1 != msg.what || service.destroyed || !service.enabled) {
			return;
		}
		PushMessage message = (PushMessage) msg.obj;
		String text = TextUtils.isEmpty(message.getContent()) ? "有新消息在等您，点击查看!" : message.getContent();
		PendingIntent open = PendingIntent.getActivity(service, NOTIFICATION_ID,
				new Intent(service, UserMessageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		if (!service.isScreenOn()) {
			service.holdWakeLock();
		}
		service.pushing = true;
		service.notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(service, null)
				.setContentTitle("您有新的消息").setContentText(text).setTicker(text).setContentIntent(open)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(R.drawable.app_icon).build());
	}
}
