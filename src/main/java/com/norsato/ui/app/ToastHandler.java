/*
 * Shows toasts through the application context from messages sent to this Handler. postMessage
 * sends any text as a long toast. postErrorMessage maps a numeric error type to fixed text and a
 * duration. handleMessage shows a message only if its text is not blank.
 */
package com.norsato.ui.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.cache.core.CodecUtil;

public class ToastHandler extends Handler {
	private Application application;
	
	public ToastHandler(Application Application) {
		this.application = Application;
	}
	
	public void postMessage(String msg) {
		Message message = new Message();
		message.obj = msg;
		message.arg1 = Toast.LENGTH_LONG;
		// The message runs on the looper this handler was created with, so the toast appears on
		// that thread.
		sendMessage(message);
	}

	public void handleMessage(Message msg) {
		// Text that is only whitespace is dropped.
		if (CodecUtil.toString(msg.obj).trim().length() > 0) {
			AppUtils.toast(this.application, CodecUtil.toString(msg.obj),
					msg.arg1);
		}
	}
	
	public void postErrorMessage(int type) {
		Message msg = new Message();
		msg.arg1 = Toast.LENGTH_SHORT;
		switch (type) {
		case 1:
			// Type 1 checks every network. If none is connected, the no-connection text is shown
			// long; otherwise the short weak-network text is shown.
			boolean empty = true;
			ConnectivityManager cm = (ConnectivityManager) this.application.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] nets = cm.getAllNetworkInfo();
				if (nets != null) {
					for (int i = 0; i < nets.length; i++)
						if (nets[i].isConnected()) {
							empty = false;
							break;
						}
				}
			}
			if (empty) {
				msg.obj = "无网络连接";
				msg.arg1 = Toast.LENGTH_LONG;
			} else {
				msg.obj = "您的网络不大好";
			}
			break;
		case 2:
			msg.obj = "连接超时";
			break;
		case 3:
			msg.obj = "服务器忙";
			break;
		case 5:
			msg.obj = "掉线了，请重新登录";
			msg.arg1 = Toast.LENGTH_LONG;
			// Type 5 also broadcasts filter_verify_error through LocalBroadcastManager, so
			// receivers registered for that action are told.
			android.support.v4.content.LocalBroadcastManager.getInstance(this.application).sendBroadcast(new Intent("filter_verify_error"));
			break;
		case 4:
			msg.obj = "出错了,请重新尝试";
			break;
		}

		// Types outside 1 to 5 still send a message, with obj left null and a short duration.
		sendMessage(msg);
	}
}
