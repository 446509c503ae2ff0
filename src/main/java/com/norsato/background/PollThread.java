package com.norsato.background;

import android.os.Handler;

import com.norsato.zuoche.message.PushMessage;

/**
 * Polls the signed-in user's messages while the service lives and hands each one to the service's
 * handler. With nobody signed in there is nothing to poll, and the service stops.
 */
final class PollThread extends Thread {
	private final PushService service;

	PollThread(PushService service, String name) {
		super(name);
		this.service = service;
	}

	@Override
	public void run() {
		while (!service.destroyed) {
			if (service.systemSettings.getCurrentUser() == null) {
				PushService.LOG.warn("推送服务停止：用户为空");
				service.stopSelf();
				break;
			}
			PushMessage message = service.messageStore.poll();
			Handler handler = service.handler;
			if (message != null && handler != null) {
				handler.sendMessage(handler.obtainMessage(1, message));
			}
		}
		service.pollThread = null;
	}
}
