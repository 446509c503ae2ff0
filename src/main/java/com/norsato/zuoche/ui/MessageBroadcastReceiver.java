package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageBroadcastReceiver extends BroadcastReceiver{

	final UserMessageActivity userMessageActivity;
	
	MessageBroadcastReceiver(UserMessageActivity messageActivity){
		userMessageActivity=messageActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The "extra_value" string is the reference of the pushed message to load. It is null when
		// the broadcast lacks it.
		String type=intent.getStringExtra("extra_value");
		new SystemMessageLoadTask(userMessageActivity, userMessageActivity).execute(new String[]{type});
	}

}
