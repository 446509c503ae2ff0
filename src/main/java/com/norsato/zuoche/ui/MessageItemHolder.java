/*
 * Holds the icon, title, content and time views of one message row, looked up once by id, plus the
 * adapter that created it, so recycled rows are rebound without fresh lookups.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;

class MessageItemHolder {
	ImageView icon;
	TextView  title;
	TextView  content;
	TextView  time;
	final UserMessageAdapter adapter;
	
	MessageItemHolder(UserMessageAdapter userMessageAdapter,
			View view) {
		adapter=userMessageAdapter;
		icon    = (ImageView) view.findViewById(R.id.user_msg_item_img);
		title   = (TextView)  view.findViewById(R.id.user_msg_item_title);
		content = (TextView)  view.findViewById(R.id.user_msg_item_content);
		time    = (TextView)  view.findViewById(R.id.user_msg_item_time);
	}
}
