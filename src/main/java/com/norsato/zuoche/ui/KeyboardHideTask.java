/*
 * TimerTask that hides the soft keyboard from the window of SearchStationActivity's search input
 * when the timer fires.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 隐藏键盘
 */
class KeyboardHideTask extends TimerTask {
    
    final SearchStationActivity activity;

    KeyboardHideTask(SearchStationActivity a) {
        super();
        activity = a;
    }

    @Override
    public void run() {

        // The window token comes from searchInput, so the input view must still be attached when
        // the task runs.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
    }
}
