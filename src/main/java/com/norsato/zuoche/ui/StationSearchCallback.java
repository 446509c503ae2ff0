/*
 * Confirm handler for a dialog on SearchStationActivity: it saves station modes through the
 * traffic repository, clears the history adapter and hides the top view and the clear button.
 * Cancel does nothing.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.traffic.data.TrafficRepository;

class StationSearchCallback implements AlertDialogListener {
    
    final SearchStationActivity searchStationActivity;

    StationSearchCallback(SearchStationActivity s) {
        super();
        searchStationActivity = s;
    }

    public void onConfirm() {
    	((TrafficRepository) searchStationActivity.trafficService).saveStationModes();
        searchStationActivity.historyAdapter.clearItems();
        searchStationActivity.hideViews(searchStationActivity.topView, searchStationActivity.clearHistoryButton);
    }

    public void onCancel() {
    }
}
