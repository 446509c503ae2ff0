package com.norsato.ui.app;

import android.os.Handler;
import android.os.Message;

/**
 * Moves the list's header on the UI thread: arg2 is its new top margin; arg1 1 marks the last step
 * of a move (what 1 hides it, 2 opens it, 3 settles it), after which the header shows its state.
 */
final class RefreshHandler extends Handler {
	private final RefreshListView view;

	RefreshHandler(RefreshListView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.headerParams.topMargin = msg.arg2;
		view.headerView.setLayoutParams(view.headerParams);
		if (msg.arg1 == 1) {
			view.updateHeader();
		}
	}
}
