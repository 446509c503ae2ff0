/*
 * For code 1, shows a status-bar notification for the received Hotspot that opens
 * HotspotDetailActivity with the Hotspot's key when tapped, then broadcasts the "received_message"
 * action. Other codes are ignored.
 */
package com.norsato.background;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norsato.R;
import com.norsato.sns.Hotspot;
import com.norsato.ui.HotspotDetailActivity;

final class ReceiveHandler extends Handler {
	private ReceiveService service;

	ReceiveHandler(ReceiveService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (1 == msg.what) {
			// 收到新消息。
			Hotspot spot = (Hotspot) msg.obj;
			Notification notification = new Notification(R.drawable.icon,
					spot.getSubject(), System.currentTimeMillis());
			Intent intent = new Intent(service, HotspotDetailActivity.class);
			intent.putExtra(
					"unite_id",
					spot.getKey());
			// Both the request code and the notification id are R.layout.hotspot, so each new
			// hotspot replaces the previous notification, and FLAG_UPDATE_CURRENT puts the new key
			// extra into the pending intent.
			PendingIntent pt = PendingIntent.getActivity(service,
					R.layout.hotspot, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(service, "示例出行", spot.getSubject(),
					pt);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			service.notificationManager.notify(R.layout.hotspot,
					notification);
			Intent ret = new Intent(
					"received_message");
			service.sendBroadcast(ret);
		}
	}
}
