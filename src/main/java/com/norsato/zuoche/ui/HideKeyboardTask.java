/*
 * Hides the soft keyboard for the course search box's window; as a TimerTask it runs on the
 * Timer's thread.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 隐藏键盘
 */
class HideKeyboardTask extends TimerTask {

    final SearchCourseActivity activity;

    HideKeyboardTask(SearchCourseActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
    }
}
