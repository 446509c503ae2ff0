/*
 * Applies input-tip results to the search screen's views. The keyword is read when the runnable
 * runs, not when the results were requested. An empty box shows the normal view and drops the
 * results. Otherwise the match views are shown and the results replace the history adapter's data.
 */
package com.norsato.zuoche.ui;

import java.util.List;

import com.norsato.ui.app.AppUtils;
import app.cache.core.CodecUtil;

class SearchResultsRunnable implements Runnable {
    final InputTipsWorker inputTipsWorker;
    final List results;

    SearchResultsRunnable(InputTipsWorker inputTipsWorker, List list) {
        this.inputTipsWorker = inputTipsWorker;
        this.results = list;
    }

    @Override
    public void run() {
        String keyword = AppUtils.toText(inputTipsWorker.searchActivity.searchEdit.getEditableText().toString()); // keyword
        // Results that arrive after the user has cleared the box are discarded here.
        if(CodecUtil.isNullOrEmpty(keyword)) {
            inputTipsWorker.searchActivity.showViews(inputTipsWorker.searchActivity.normalView);
            inputTipsWorker.searchActivity.hideViews(inputTipsWorker.searchActivity.matchView, inputTipsWorker.searchActivity.noFoundView);
        } else {
            inputTipsWorker.searchActivity.config.info("keyword:" + keyword);
            inputTipsWorker.searchActivity.showViews(inputTipsWorker.searchActivity.matchView, inputTipsWorker.searchActivity.matchList);
            inputTipsWorker.searchActivity.hideViews(inputTipsWorker.searchActivity.normalView, inputTipsWorker.searchActivity.noFoundView);
            inputTipsWorker.searchActivity.historyAdapter.setData(results);
            // The adapter is set on matchList again on each run, after its data has been replaced.
            inputTipsWorker.searchActivity.matchList.setAdapter(inputTipsWorker.searchActivity.historyAdapter);
        }
    }
}
