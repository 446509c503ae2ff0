/*
 * Hides the soft keyboard for the POI select screen's search field, using that field's window
 * token. As a Runnable, it can be posted so that it runs later.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable4 implements Runnable {
    HideKeyboardRunnable4(PoiSelectActivity activity){
        this.poiSelectActivity=activity;
    }
    final PoiSelectActivity poiSelectActivity;
  @Override
  public void run() {
      InputMethodManager imm = (InputMethodManager) poiSelectActivity.searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(poiSelectActivity.searchEditText.getWindowToken(), 0);
  }
}
