/*
 * Applies one background search result on the UI thread. It re-reads the search box rather than
 * trusting the query, so a box emptied in the meantime shows the history state and not stale
 * matches. With an empty box it shows the result and change-city views, and it shows the history
 * title, clear button and top view only when history exists. With a keyword, empty results show
 * the no-result view and other results are loaded into the list through the textWatcher adapter.
 */
package com.norsato.zuoche.ui;

import java.util.List;

import com.norsato.util.StringUtils;
import com.norsato.ui.app.AppUtils;
import app.cache.core.CodecUtil;

class SearchResultRunnable implements Runnable {
    final SearchCourseThread thread;
    final List results;

    SearchResultRunnable(SearchCourseThread thread, List results) {
        this.thread = thread;
        this.results = results;
    }

    @Override
    public void run() {
        String keyword = AppUtils.toText(this.thread.activity.searchInput.getEditableText().toString());
        if (CodecUtil.isNullOrEmpty(keyword)) {
            this.thread.activity.showViews(thread.activity.resultView);
            this.thread.activity.showViews(thread.activity.changeCityView);

            // An empty or null history list hides both the top view and the clear button.
            if (!StringUtils.isEmpty(this.thread.activity.historyAdapter.getData())) {
                this.thread.activity.historyTitle.setText("搜索历史");
                this.thread.activity.showViews(this.thread.activity.clearHistoryButton, thread.activity.topView);
            } else {
                this.thread.activity.hideViews(this.thread.activity.topView, thread.activity.clearHistoryButton);
            }
        } else {
            this.thread.activity.config.info("keyword:" + keyword);

            if (StringUtils.isEmpty(results)) {
                this.thread.activity.showViews(this.thread.activity.noResultView);
                this.thread.activity.hideViews(this.thread.activity.resultView);
            } else {
                this.thread.activity.showViews(this.thread.activity.resultView);
                this.thread.activity.hideViews(this.thread.activity.noResultView);

                this.thread.activity.textWatcher.list = results;
                this.thread.activity.textWatcher.notifyDataSetChanged();
                this.thread.activity.listView.setAdapter(this.thread.activity.textWatcher);
            }
        }
    }
}
