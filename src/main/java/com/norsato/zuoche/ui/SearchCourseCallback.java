package com.norsato.zuoche.ui;

import com.norsato.ui.myview.AlertDialogListener;
import com.norsato.zuoche.traffic.data.TrafficRepository;

class SearchCourseCallback implements AlertDialogListener {

    final SearchCourseActivity searchCourseActivity;

    SearchCourseCallback(SearchCourseActivity s) {
        super();
        searchCourseActivity = s;
    }

    /**
     * On confirm, the course modes are saved as cleared, then the history list is emptied and the
     * top view and clear button are hidden. Cancel changes nothing.
     */
    public void onConfirm() {
        ((TrafficRepository) searchCourseActivity.trafficService).saveCourseModes();
        searchCourseActivity.historyAdapter.clearData();
        searchCourseActivity.hideViews(searchCourseActivity.topView, searchCourseActivity.clearHistoryButton);
    }

    public void onCancel() {
    }
}
