/*
 * Hides the soft keyboard for the search screen by asking the InputMethodManager from searchEdit's
 * context to close input for searchEdit's window token. As a Runnable it can be posted to run
 * later.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable2 implements Runnable {
    final SearchActivity searchActivity;

    HideKeyboardRunnable2(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void run() {
        InputMethodManager keyboard = (InputMethodManager) searchActivity.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchActivity.searchEdit.getWindowToken(), 0);
    }
}
