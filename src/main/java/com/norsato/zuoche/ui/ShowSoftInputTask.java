/*
 * A TimerTask that opens the soft keyboard for the activity's search input when the timer fires;
 * it runs on the Timer's own thread.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowSoftInputTask extends TimerTask {
    final SearchStationActivity activity;

    ShowSoftInputTask(SearchStationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager index = (InputMethodManager) activity.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
        index.showSoftInput(activity.searchInput, 0);
    }
}
