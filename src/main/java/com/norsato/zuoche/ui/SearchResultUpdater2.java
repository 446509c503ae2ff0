/*
 * Applies one station query result to the search screen; SearchStationQueryThread posts it to the
 * UI thread. It reads the box's current text, not the text that was queried. With an empty box it
 * shows the option views and shows or hides the history block. Otherwise it shows either the
 * no-result view or the result list filled with the results.
 */
package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;
import com.norsato.ui.app.AppUtils;

import java.util.List;

class SearchResultUpdater2 implements Runnable {

	final SearchStationQueryThread queryThread;
	final List results;

	SearchResultUpdater2(SearchStationQueryThread queryThread, List result) {
		this.queryThread = queryThread;
		this.results = result;
	}

	@Override
	public void run() {
		String keyword = AppUtils.toText(this.queryThread.activity.searchInput.getEditableText().toString());
		List historys = this.queryThread.activity.historyAdapter.getData();
		if (CodecUtil.isNullOrEmpty(keyword)) {
			this.queryThread.activity.showViews(this.queryThread.activity.optionView, this.queryThread.activity.nearOptionView);
			this.queryThread.activity.hideViews(this.queryThread.activity.noResultView);
			// The history title, clear button, top view and result view appear only when the
			// history adapter has entries.
			if (!StringUtils.isEmpty(historys)) {
				this.queryThread.activity.historyTitle.setText("搜索历史");
				this.queryThread.activity.showViews(this.queryThread.activity.clearHistoryButton
						, this.queryThread.activity.topView,this.queryThread.activity.resultView);
			} else {
				this.queryThread.activity.hideViews(this.queryThread.activity.clearHistoryButton
						, this.queryThread.activity.topView,this.queryThread.activity.resultView);
			}
		} else {
			this.queryThread.activity.config.info("keyword:" + keyword);
			if (StringUtils.isEmpty(this.results)) {
				this.queryThread.activity.showViews(this.queryThread.activity.noResultView);
				this.queryThread.activity.hideViews(this.queryThread.activity.resultView);

			} else {
				this.queryThread.activity.showViews(this.queryThread.activity.resultView);
				this.queryThread.activity.hideViews(this.queryThread.activity.noResultView);

				SearchStationAdapter adapter = this.queryThread.activity.textWatcher;
				// The results list object becomes the adapter's list, and the adapter is set on
				// stationListView again.
				adapter.list=this.results;
				adapter.notifyDataSetChanged();
				this.queryThread.activity.stationListView.setAdapter(this.queryThread.activity.textWatcher);
			}
		}
	}
}
