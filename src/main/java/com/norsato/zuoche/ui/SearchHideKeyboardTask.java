/*
 * Timer job that hides the soft keyboard from the window holding the search field of
 * SearchActivity.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 隐藏软键盘
 */
class SearchHideKeyboardTask extends TimerTask {
    private final SearchActivity activity;

    SearchHideKeyboardTask(SearchActivity activity) {
        this.activity = activity;
    }

    public void run() {
        InputMethodManager inputManager = (InputMethodManager) activity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token identifies which window's keyboard to hide; flag 0 hides
        // it without conditions.
        inputManager.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
    }
}
