/*
 * Broadcast receiver that calls refreshUserInfo on the fragment for each broadcast, but only while
 * the fragment has a normal user.
 */
package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MineRefreshReceiver extends BroadcastReceiver {
	MineRefreshReceiver(MineFragment fragment) {
		this.fragment = fragment;
	}

	final MineFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.hasNormalUser())
			fragment.refreshUserInfo();
	}

}
