/*
 * Caches the content and note TextViews of one search history row and makes the note visible when
 * the holder is built.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

/**
 * 搜索历史行的视图缓存
 */
class SearchHistoryViewHolder {
    
    TextView contentView;
    TextView noteView;
    final SearchHistoryAdapter2 adapter;

    SearchHistoryViewHolder(SearchHistoryAdapter2 a, View v) {
        adapter = a;
        contentView = (TextView) v.findViewById(R.id.search_history_list_item_content);
        noteView= (TextView) v.findViewById(R.id.search_history_list_item_note);
        
        // Visibility is set once per inflated row, so recycled rows keep the note shown.
        adapter.activity.showViews(noteView);
    }
}
