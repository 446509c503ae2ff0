package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each broadcast, shows its "extra_value" as the page's name, but only for a signed-in user.
 */
class MineNicknameReceiver extends BroadcastReceiver {
	final MineActivity activity;

	MineNicknameReceiver(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.hasValidUser())
			activity.nameText.setText(intent.getStringExtra("extra_value"));
	}
}
