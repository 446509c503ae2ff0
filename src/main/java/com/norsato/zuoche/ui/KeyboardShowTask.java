/*
 * TimerTask that asks the input method service to show the soft keyboard for
 * SearchStationActivity's search input.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class KeyboardShowTask extends TimerTask {
    
    final SearchStationActivity activity;

    KeyboardShowTask(SearchStationActivity a) {
        super();
        activity = a;
    }

    @Override
    public void run() {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 makes the request without SHOW_IMPLICIT or SHOW_FORCED.
        inputMethodManager.showSoftInput(activity.searchInput, 0);

    }
}
