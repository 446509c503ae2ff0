/*
 * Switches SearchCourseActivity's list between search history and live suggestions as the keyword
 * changes. After each edit the trimmed text is checked. Empty text shows the history adapter when
 * history exists; otherwise it clears the suggestion adapter, which is held in the field
 * textWatcher, and shows that instead. Non-empty text hides the history header and hands the
 * keyword to a background SearchCourseThread that is started lazily and kept in pollTask.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.norsato.util.StringUtils;
import app.cache.core.CodecUtil;

class SearchTextWatcher2 implements TextWatcher {

	final SearchCourseActivity searchActivity;

	SearchTextWatcher2(SearchCourseActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	public void afterTextChanged(Editable keywordValue) {
		// Trimming means text made only of spaces is treated as empty and brings back the history
		// view.
		String keyword = keywordValue.toString().trim();
		if (CodecUtil.isNullOrEmpty(keyword)) {
			searchActivity.showViews(searchActivity.resultView);
			searchActivity.showViews(searchActivity.changeCityView);

			// 判断是否存在搜索记录
			if (StringUtils.isEmpty(searchActivity.historyAdapter.getData())) {
				searchActivity.hideViews(searchActivity.topView, searchActivity.clearHistoryButton);

				// 清空
				searchActivity.textWatcher.list.clear();
				searchActivity.textWatcher.notifyDataSetChanged();
				searchActivity.listView.setAdapter(searchActivity.textWatcher);
			} else {
				searchActivity.historyTitle.setText("搜索历史");
				searchActivity.showViews(searchActivity.clearHistoryButton, searchActivity.topView);

				searchActivity.listView.setAdapter(searchActivity.historyAdapter);
			}
		} else {
			searchActivity.hideViews(searchActivity.changeCityView, searchActivity.topView, searchActivity.clearHistoryButton);
			searchActivity.listView.setAdapter(searchActivity.textWatcher);
			// While pollTask is set, no new thread is started; later edits only pass the new
			// keyword to the running one.
			if (searchActivity.pollTask == null) {
				searchActivity.pollTask = new SearchCourseThread(searchActivity, null);
				new Thread(searchActivity.pollTask).start();
			}
			searchActivity.pollTask.setKeyword(keyword);
		}
	}

	public void beforeTextChanged(CharSequence value, int start, int count, int before) {
	}

	public void onTextChanged(CharSequence value, int start, int before, int count) {
	}
}
