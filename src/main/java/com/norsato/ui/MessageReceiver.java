package com.norsato.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** A message (hotspot) came in: the city tab shows its message mark. */
final class MessageReceiver extends BroadcastReceiver {
	private final InCityActivity activity;

	MessageReceiver(InCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.messageCount.setVisibility(View.VISIBLE);
	}
}
