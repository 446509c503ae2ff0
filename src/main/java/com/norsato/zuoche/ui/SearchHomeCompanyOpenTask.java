/*
 * Hides the search box's soft keyboard when the timer fires, using the box's window token.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 隐藏键盘, while the favourite places dialog opens.
 */
class SearchHomeCompanyOpenTask extends TimerTask {
    final SearchActivity activity;

    SearchHomeCompanyOpenTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A Timer runs this on its own background thread, not on the UI thread.
        InputMethodManager imm = (InputMethodManager) activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
    }
}
