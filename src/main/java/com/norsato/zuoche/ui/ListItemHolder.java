/*
 * Caches the single text view of a station name row, looked up once when the holder is built so
 * later binding can skip findViewById.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

// 列表项的可视组件，只含有一个文本
class ListItemHolder {
    final StationNameAdapter adapter;
    TextView contentText;

    public ListItemHolder(StationNameAdapter adapter, View base) {
        this.adapter = adapter;
        this.contentText = (TextView) base.findViewById(R.id.list_item_content_tv);
    }
}
