/*
 * Enter key handler for the login form. It starts a login attempt only when the input method
 * manager is active. Enter is always consumed, even when no attempt starts, and every other key
 * passes through unhandled.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class LoginKeyListener implements View.OnKeyListener {
    final LoginActivity activity;

    LoginKeyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager manager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                activity.attemptLogin();
            }
            return true;
        }

        return false;
    }

}
