/*
 * Runs a station search when Enter is pressed in the search box of SearchStationActivity. It uses
 * the current input text and the activity's trimmed city name, and does nothing new while a search
 * is already in progress.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.cache.core.CodecUtil;

class SearchKeyListener2 implements View.OnKeyListener {
    final SearchStationActivity activity;

    SearchKeyListener2(SearchStationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // The search starts only while the input method manager reports active; either way,
            // Enter is consumed.
            if (imm.isActive()) {
                String content = CodecUtil.toString(activity.searchInput.getEditableText());
                // activity.searching keeps a second SearchStationTask from starting while one is
                // still in progress.
                if(activity.searching) {
                    return true;
                }
                new SearchStationTask(activity,activity).
                        execute(activity.cityName.trim(),content);
            }
            return true;
        }

        // Keys other than Enter are left to the view's default handling.
        return false;
    }
}
