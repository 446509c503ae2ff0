/*
 * Shows the station search panel when the watched view gains focus and hides it when focus is
 * lost.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.ui.app.FocusChangeCallback;

class StationChooseFocusListener implements FocusChangeCallback {
    final StationChooseActivity stationChooseActivity;

    StationChooseFocusListener(StationChooseActivity stationChooseActivity) {
        this.stationChooseActivity = stationChooseActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) stationChooseActivity.showSearchPanel();
        else stationChooseActivity.hideSearchPanel();
    }

}
