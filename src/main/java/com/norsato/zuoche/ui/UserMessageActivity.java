/*
 * Lists system messages and opens a message's link in UserDetailMessageActivity. onCreate
 * registers a MessageBroadcastReceiver for local "new_msg_item" broadcasts and loads messages from
 * messageManager. It then shows either the list or, when there are none, the info text. onDestroy
 * unregisters the receiver only if it was registered. onItemClick passes the selected message's
 * linkUrl as "extra_value".
 */
package com.norsato.zuoche.ui;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.message.SystemMessageVo;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.List;

import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;

/**
 * 用户消息
 * 
 *
 */
public class UserMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView messageList;
	private TextView infoText;
    UserMessageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msg_view);
		setupHeader("消息", true);

		messageList = (ListView) findViewById(R.id.user_msg_listview);
		infoText = (TextView) findViewById(R.id.user_msg_info);
		messageList.setOnItemClickListener(this);

		adapter = new UserMessageAdapter(this);
		// Field initializers run when the activity is constructed, so receiver is already set here
		// even though it is declared below. The flag stops double registration and tells onDestroy
		// whether to unregister.
		if (!receiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("new_msg_item"));
			receiverRegistered = true;
		}

		// messageManager is cast to MessageServiceImpl to reach listSystemMessages.
		List<SystemMessageVo> systemMessageVos = ((MessageServiceImpl)messageManager).listSystemMessages();
		// For a null or empty list, the info text is shown, the list is hidden and no adapter is
		// attached.
		if (StringUtils.isEmpty(systemMessageVos)) {
			showViews(infoText);
			hideViews(messageList);
		} else {
			adapter.setData(systemMessageVos);
			messageList.setAdapter(adapter);
		}
	}
	private boolean receiverRegistered = false;

	private BroadcastReceiver receiver = new MessageBroadcastReceiver(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Adapter adapter = parent.getAdapter();
		// Only clicks coming from this activity's own adapter are handled.
		if (adapter == this.adapter) {
			SystemMessageVo systemMessageVo = this.adapter.getItem(position);
			// Messages without a link are ignored when tapped.
			if (!CodecUtil.isNullOrEmpty(systemMessageVo.getLinkUrl())) {
				Intent msgIntent = new Intent(this,
						UserDetailMessageActivity.class);
				msgIntent.putExtra("extra_value",
						systemMessageVo.getLinkUrl());
				startActivity(msgIntent);
			}

		}
	}
}
