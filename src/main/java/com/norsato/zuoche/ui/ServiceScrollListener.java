/*
 * Watches a ServiceOnline list and acts when scrolling stops. If the top item is visible, history
 * records exist and the history button is not shown, it simulates a click on headerView8.
 */
package com.norsato.zuoche.ui;

import android.widget.AbsListView;

import com.norsato.util.StringUtils;

class ServiceScrollListener implements AbsListView.OnScrollListener {
	final ServiceOnline serviceOnline;

	ServiceScrollListener(ServiceOnline serviceOnline) {
		this.serviceOnline = serviceOnline;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is checked, so nothing happens while the list is still moving or
		// flinging.
		if (scrollState == SCROLL_STATE_IDLE) {
			int firstVisibleItemIndex = view.getFirstVisiblePosition();
			if (firstVisibleItemIndex == 0
					&& !StringUtils.isEmpty(this.serviceOnline.historyRecords)
					&& !this.serviceOnline.showHistoryButton.isShown()) {
				this.serviceOnline.headerView8.performClick();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
