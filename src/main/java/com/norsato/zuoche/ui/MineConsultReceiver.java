package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsato.ui.app.MyTabActivity;

/**
 * A new consultation reply came in: shows the unread-chat marker.
 */
class MineConsultReceiver extends BroadcastReceiver {
	final MineActivity activity;

	MineConsultReceiver(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MyTabActivity.showViews(activity.newChatInfoView);
	}
}
