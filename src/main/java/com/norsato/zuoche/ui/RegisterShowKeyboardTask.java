/*
 * Timer job that shows the soft keyboard for the mobile number field of UserRegisterActivity.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 弹出软键盘
 */
class RegisterShowKeyboardTask extends TimerTask {
    private final UserRegisterActivity activity;

    RegisterShowKeyboardTask(UserRegisterActivity activity) {
        this.activity = activity;
    }

    public void run() {
        InputMethodManager inputManager = (InputMethodManager) activity.mobileEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag value 0 asks for the keyboard with no extra show options.
        inputManager.showSoftInput(activity.mobileEdit, 0);
    }
}
