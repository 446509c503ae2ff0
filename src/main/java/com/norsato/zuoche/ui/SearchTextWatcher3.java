/*
 * Switches the station list between search history and live results as the search text changes;
 * only afterTextChanged does any work. An empty keyword restores the option views and shows the
 * history, or hides the history controls when there is none. A non-empty keyword hides those
 * controls, swaps in the result adapter and sends the keyword to one long-lived query thread.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.norsato.util.StringUtils;
import app.cache.core.CodecUtil;

import java.util.List;

class SearchTextWatcher3 implements TextWatcher {
    final SearchStationActivity activity;

    SearchTextWatcher3(SearchStationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        List historyData = activity.historyAdapter.getData();
        // Whitespace-only input is trimmed to empty, so it is treated the same as a cleared box.
        if (CodecUtil.isNullOrEmpty(keyword)) {

            activity.showViews(activity.optionView,activity.nearOptionView);
            activity.hideViews(activity.noResultView);
            // With history, the title, clear button and result area are shown and the list is
            // given back to the history adapter; with no history, the adapter is cleared and those
            // controls are hidden.
            if (!StringUtils.isEmpty(historyData)) {
                activity.historyTitle.setText("搜索历史");
                activity.showViews(activity.clearHistoryButton, activity.topView, activity.resultView);
                activity.historyAdapter.setList(historyData);
            } else {
                activity.historyAdapter.clearItems();

                activity.hideViews(activity.clearHistoryButton, activity.topView, activity.resultView);
            }
            activity.stationListView.setAdapter(activity.historyAdapter);
        } else {
            activity.hideViews(activity.optionView, activity.topView, activity.clearHistoryButton, activity.nearOptionView);
            activity.stationListView.setAdapter(activity.textWatcher);

            // the query thread is started once and then fed each new keyword
            if (activity.pollTask == null) {

                activity.pollTask = new SearchStationQueryThread(
                        activity, null);
                new Thread(activity.pollTask).start();
            }

            // Every non-empty change overwrites the keyword on the same thread object instead of
            // starting a new search.
            activity.pollTask.setKeyword(keyword);
        }

    }
}
