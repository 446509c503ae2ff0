package com.norsato.zuoche.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Hands the results of MineLoadRunnable (1: user reloaded) and MineWorkerRunnable (2: avatar
 * loaded) to the page, unless the page is already going away.
 */
class MineHandler extends Handler {
	final MineActivity activity;

	MineHandler(MineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (MineActivity.isNotReady(activity))
			return;
		switch (msg.what) {
		case 1:
			activity.refreshUserInfo();
			break;
		case 2:
			// No bitmap: the refresh flag is dropped and the current image stays.
			if (msg.obj == null)
				MineActivity.clearAvatarRefresh(activity);
			else
				activity.onAvatarChanged((Bitmap) msg.obj);
			break;
		}
	}
}
