/*
 * A TimerTask that opens the soft keyboard on the account input of an UnRegisterActivity, so the
 * keyboard can appear after a delay set by whoever schedules the task.
 */
package com.norsato.zuoche.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final UnRegisterActivity activity;

    ShowKeyboardTask(UnRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The input method service is taken from the input's own context, and the flags value 0
        // means a plain show request.
        InputMethodManager inputManager = (InputMethodManager) activity.accountInput.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(activity.accountInput, 0);

    }

}
