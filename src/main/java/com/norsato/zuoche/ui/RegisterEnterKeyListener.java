/*
 * Key listener for the registration form: Enter reads the mobile field and passes the text to
 * attemptRegister.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norsato.ui.app.AppUtils;

class RegisterEnterKeyListener implements View.OnKeyListener {
    private final UserRegisterActivity activity;

    RegisterEnterKeyListener(UserRegisterActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View view, int i, KeyEvent keyevent) {
        // 66 is KeyEvent.KEYCODE_ENTER. Enter is always consumed, even if no attempt is made, so
        // it never reaches the field; other keys return false for default handling.
        if (i == 66) {
            InputMethodManager inputmethodmanager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Registration is attempted only while the input method reports itself active.
            if (inputmethodmanager.isActive()) {
                String mobile = AppUtils.toText(activity.mobileEdit.getEditableText());
                activity.attemptRegister(mobile);
            }
            return true;
        }
        return false;
    }
}
