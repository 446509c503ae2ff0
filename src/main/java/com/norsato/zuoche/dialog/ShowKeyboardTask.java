/*
 * Timer task scheduled by PoiEditDialog.showKeyboard; it asks the input method manager to show the
 * soft keyboard for its EditText.
 */
package com.norsato.zuoche.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * 软键盘显示
 */
class ShowKeyboardTask extends TimerTask {
    final EditText editText;

    ShowKeyboardTask(final PoiEditDialog dialog, final EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests a plain show, with neither the implicit nor the forced flag.
        inputMethodManager.showSoftInput(editText, 0);
    }
}
