package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The avatar changed elsewhere: a signed-in page loads it again instead of showing the cached one.
 */
class MineIconReceiver extends BroadcastReceiver {
	final MineActivity activity;

	MineIconReceiver(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.hasValidUser()) {
			activity.avatarNeedsRefresh = true;
			activity.refreshUserInfo();
		}
	}
}
