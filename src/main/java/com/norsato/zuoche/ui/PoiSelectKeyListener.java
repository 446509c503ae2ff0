/*
 * Handles the Enter key in the place search box. An empty entry is replaced by the box's hint
 * text, and any other entry starts a place search.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;

import app.cache.core.CodecUtil;
import com.norsato.ui.app.AppUtils;

class PoiSelectKeyListener implements OnKeyListener {

	final PoiSelectActivity activity;

	PoiSelectKeyListener(PoiSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every Enter event is consumed here, down and up alike, even when the input method is
		// inactive; other keys pass through.
		if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
			InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				String keyword = AppUtils.toText(activity.searchEditText.getEditableText());
				if (CodecUtil.isNullOrEmpty(keyword)) {
					activity.searchEditText.setText(CodecUtil.toString((Object) activity.searchEditText.getHint()));
				} else {
					activity.searchPoi(keyword);
				}
			}
			return true;
		}
		return false;
	}

}
