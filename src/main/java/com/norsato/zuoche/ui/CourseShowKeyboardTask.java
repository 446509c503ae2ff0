/*
 * Asks the input method to show the soft keyboard for the course search box; as a TimerTask it
 * runs on the Timer's thread, not the UI thread.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 弹出软键盘
 */
class CourseShowKeyboardTask extends TimerTask {
    final SearchCourseActivity activity;

    CourseShowKeyboardTask(SearchCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.searchInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.searchInput, 0);
    }
}
