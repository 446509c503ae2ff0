package com.norsato.ui.app;

/**
 * The header move startRefresh asked for (pendingState): 1 (released) settles an over-pulled header,
 * 3 (done) hides it, any other opens it fully.
 */
final class RefreshTask implements Runnable {
	private final RefreshListView view;

	RefreshTask(RefreshListView view) {
		this.view = view;
	}

	public void run() {
		if (view.pendingState == 1) {
			RefreshListView.settleHeader(view);
		} else if (view.pendingState == 3) {
			RefreshListView.collapseHeader(view);
		} else {
			RefreshListView.expandHeader(view);
		}
	}
}
