/*
 * Handles confirmation of the search history dialog: it calls savePlanModes on the repository,
 * then hides the history container and shows the empty view. Cancel does nothing.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.traffic.data.TrafficRepository;

class HistorySearchCallback implements AlertDialogListener {
    final HistorySearchActivity historySearchActivity;

    HistorySearchCallback(HistorySearchActivity activity) {
        historySearchActivity = activity;
    }

    @Override
    public void onConfirm() {
        ((TrafficRepository) historySearchActivity.trafficService).savePlanModes();
        this.historySearchActivity.hideViews(historySearchActivity.historyContainer);
        this.historySearchActivity.showViews(this.historySearchActivity.emptyView);
    }

    @Override
    public void onCancel() {
    }
}
