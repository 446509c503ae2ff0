/*
 * On confirm, saves the search modes currently in the activity's adapter to the traffic repository
 * and hides the history view. Cancel leaves everything unchanged.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.traffic.data.TrafficRepository;

import java.util.List;

class SearchRefreshListener implements AlertDialogListener {
    final SearchActivity searchActivity;

    SearchRefreshListener(SearchActivity activity) {
        searchActivity = activity;
    }

    @Override
    public void onConfirm() {
        List items = searchActivity.searchModeAdapter.getData();
        ((TrafficRepository) searchActivity.trafficService).saveSearchModes(items);
        SearchActivity activity = searchActivity;
        activity.hideViews(activity.historyView);
        return;
    }

    @Override
    public void onCancel() {
    }
}
