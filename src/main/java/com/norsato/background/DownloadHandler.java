/*
 * Relays DownloadService events to its listener: code 3 passes progress from arg1, code 4 passes
 * the written path from obj, code 1 reports a network error and code 2 an SD card error. Without a
 * listener, or for other codes, nothing happens.
 */
package com.norsato.background;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
	private DownloadService service;

	DownloadHandler(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (null == service.listener) {
			return; // 无效。
		}
		switch (msg.what) {
		case 3:
			// 进度。
			service.listener.onProgressChange(msg.arg1);
			break;
		case 4:
			// SDCard写入成功。
			service.listener.onWrited((String) msg.obj);
			break;
		case 1:
			// 断网。
			service.listener.onNetworkError();
			break;
		case 2:
			// SDCard出错。
			service.listener.onSDCardError();
			break;
		}
	}
}
