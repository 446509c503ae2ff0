/*
 * Switches the course search list between history and results as the search text changes, and
 * hands non-empty text to the activity's polling task.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.cache.core.CodecUtil;

/**
 * Empty input shows the history list again; other input goes to the polling thread as keyword.
 */
class CourseTextWatcher implements TextWatcher {
    final SearchCourseActivity activity;

    CourseTextWatcher(SearchCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes input of spaces alone count as empty, which brings back the history list.
        String keyword = s.toString().trim();
        if (CodecUtil.isNullOrEmpty(keyword)) {
            activity.listView.setAdapter(activity.historyAdapter);
            activity.hideViews(activity.noResultView);
        } else {
            activity.listView.setAdapter(activity.resultAdapter);
            // With no polling task the keyword is dropped, though the result adapter is still
            // shown.
            if (activity.pollTask != null) {
                activity.pollTask.setKeyword(keyword);
            }
        }
    }
}
