package com.norsato.zuoche.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Any message re-shows the destination screen's city notice.
 */
class SearchDestHandler extends Handler {
	final SearchDestActivity activity;

	SearchDestHandler(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.showNoticeTip();
	}
}
