/*
 * Hides the soft keyboard that belongs to the station search field. It uses the field's window
 * token and passes no flags, and being a Runnable it can be run after a delay.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

// 隐藏搜索界面的软键盘
class HideKeyboardRunnable3 implements Runnable {
    final StationChooseActivity activity;

    HideKeyboardRunnable3(StationChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) this.activity.searchEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
    }
}
