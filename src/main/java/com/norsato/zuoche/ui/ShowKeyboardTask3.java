/*
 * Timer task that asks the input method manager to show the soft keyboard for the login screen's
 * mobile input, with no flags.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask3 extends TimerTask {
    final LoginActivity activity;

    ShowKeyboardTask3(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) this.activity.mobileInput.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.mobileInput, 0);
    }
}
