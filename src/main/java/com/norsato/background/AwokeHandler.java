/*
 * Turns messages posted for AwokeService into actions on the handler's thread. Codes 1 to 3 open
 * AwokeNoticeActivity with a message text and the Awoke's key, and code 4 asks the service to
 * restart its locator. Every message still reaches the base Handler, unless the service reports
 * itself destroyed, in which case it is dropped.
 */
package com.norsato.background;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norsato.traffic.Awoke;
import com.norsato.ui.AwokeNoticeActivity;

final class AwokeHandler extends Handler {
	private AwokeService service;

	AwokeHandler(AwokeService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// Checked first, so no notice is shown and no locator is restarted once the service has
		// been destroyed.
		if (service.destroyed) {
			return;
		}
		if (msg.what == 1) {
			//（1）闹钟提醒
			Awoke awoke = (Awoke) msg.obj;
			Intent intent = new Intent(
					service.getApplicationContext(),
					AwokeNoticeActivity.class);
			intent.putExtra("message",
					"您即将到达" +awoke.getName()+"，请提前做好准备");
			intent.putExtra("unite_id",
					awoke.getKey());
			// NEW_TASK is required to start an activity from a Service context; SINGLE_TOP reuses
			// a notice that is already on top instead of stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			service.startActivity(intent);
		} else if (msg.what == 2) {
			//（2）定位服务不可用
            Awoke awoke = (Awoke) msg.obj;
			Intent intent = new Intent(
					service.getApplicationContext(),
					AwokeNoticeActivity.class);
			intent.putExtra("message",
					"请开启gps或网络定位模块");
            // Code 2 may carry no Awoke, and then the key extra is left out.
            if(awoke!=null)
			    intent.putExtra("unite_id",
					    awoke.getKey());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			service.startActivity(intent);
		} else if (msg.what == 3) {
			//（3）误差太大时提醒
			Awoke awoke = (Awoke) msg.obj;
		    Intent intent = new Intent(
					service.getApplicationContext(),
					AwokeNoticeActivity.class);
			intent.putExtra("message",
					"现时信号较差，您可能即将到达"+awoke.getName()+"，请提前做好准备");
			intent.putExtra("unite_id",
					awoke.getKey());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			service.startActivity(intent);
		}else if (msg.what == 4) {
			service.restartLocator();
		}
		super.handleMessage(msg);
	}
}
