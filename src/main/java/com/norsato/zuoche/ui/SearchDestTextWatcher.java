/*
 * Reacts to every edit of the destination box: it recolours the text, then either brings back the
 * history list when the box is empty or starts a suggestion thread for the new text in the
 * screen's intent city.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import app.cache.core.CodecUtil;

/**
 * Each change of the destination text starts a POI suggestion in the intent city; clearing it
 * brings back the history list.
 */
class SearchDestTextWatcher implements TextWatcher {
	final SearchDestActivity activity;

	SearchDestTextWatcher(SearchDestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = CodecUtil.toString(s);
		// Text containing 输入 is drawn in the first colour, and any other text in the second.
		if (text.contains("输入")) {
			activity.searchEdit.setTextColor(Color.parseColor("#c1c1c1"));
		} else {
			activity.searchEdit.setTextColor(Color.parseColor("#283c4f"));
		}
		// Empty text hides both result views and sets the history adapter again, because a
		// suggestion or tips list may have replaced it.
		if (CodecUtil.isNullOrEmpty(text)) {
			FragmentBaseActivity.hideViews(activity.foundView, activity.notFoundView);
			FragmentBaseActivity.showViews(activity.historyListView);
			activity.historyListView.setAdapter(activity.historyAdapter);
		} else {
			SearchDestActivity.startSuggestThread(activity, text, activity.city);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
