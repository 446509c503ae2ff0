package com.norsato.zuoche.ui;

import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard for the search field.
 */
class HideKeyboardRunnable2 implements Runnable {
    final SearchActivity searchActivity;

    HideKeyboardRunnable2(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void run() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager keyboard = (InputMethodManager) searchActivity.searchEdit.getContext().getSystemService("input_method");
        keyboard.hideSoftInputFromWindow(searchActivity.searchEdit.getWindowToken(), 0);
    }
}
