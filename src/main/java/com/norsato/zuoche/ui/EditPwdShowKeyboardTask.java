/*
 * Timer job that asks the input method service to show the soft keyboard for the old-password
 * field of EditUserPwdActivity.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 弹出软键盘
 */
class EditPwdShowKeyboardTask extends TimerTask {
    private final EditUserPwdActivity activity;

    EditPwdShowKeyboardTask(EditUserPwdActivity activity) {
        this.activity = activity;
    }

    public void run() {
        InputMethodManager inputManager = (InputMethodManager) activity.oldPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard with no extra show options.
        inputManager.showSoftInput(activity.oldPwdEdit, 0);
    }
}
