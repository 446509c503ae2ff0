/*
 * Enter key handler for the station search box. With an active input method, an empty box is
 * filled with its hint text, and a typed keyword finishes the screen with that keyword as both
 * station arguments. Enter is always consumed and other keys pass through.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norsato.ui.app.AppUtils;
import app.cache.core.CodecUtil;

class StationSearchKeyListener implements View.OnKeyListener {
    final StationChooseActivity activity;

    StationSearchKeyListener(StationChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager manager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                String keyword = AppUtils.toText(activity.searchEdit.getEditableText());
                // The first Enter on an empty box only copies the hint into it; a second Enter
                // then submits that text as the station.
                if (CodecUtil.isNullOrEmpty(keyword)) {
                    // 没有输入时使用提示文字
                    keyword = CodecUtil.toString((Object) activity.searchEdit.getHint());
                    activity.searchEdit.setText(keyword);
                } else {
                    activity.finishWithStation(keyword, keyword);
                }
            }
            return true;
        }
        return false;
    }

}
