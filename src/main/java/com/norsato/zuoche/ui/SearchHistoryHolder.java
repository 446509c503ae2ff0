/*
 * Caches a history row's course-name and city text views, found once for each inflated row. It
 * also makes the city view visible through the activity, so every history row shows its city line.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

// 搜索历史项的可视组件
class SearchHistoryHolder {
    final SearchHistoryAdapter adapter;

    TextView contentText;
    TextView noteText;

    SearchHistoryHolder(SearchHistoryAdapter adapter, View base) {
        this.adapter = adapter;
        this.contentText = (TextView) base.findViewById(R.id.search_history_list_item_content);
        this.noteText = (TextView) base.findViewById(R.id.search_history_list_item_note);

        this.adapter.activity.showViews(this.noteText);
    }
}
