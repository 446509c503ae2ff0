/*
 * Broadcast receiver that, only while the fragment has a normal user, puts the intent's
 * "extra_value" string into the fragment's name view.
 */
package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExtraValueReceiver extends BroadcastReceiver {
	ExtraValueReceiver (MineFragment fragment) {
		this.fragment = fragment;
	}

	final MineFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.hasNormalUser()) {
			String extraValue = intent.getStringExtra("extra_value");
			fragment.nameView.setText(extraValue);
		}
	}

}
