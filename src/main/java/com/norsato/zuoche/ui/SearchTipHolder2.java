/*
 * Holds the name and address text views of one suggestion row, looked up once when the row is
 * inflated, together with a link back to its adapter.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class SearchTipHolder2 {
    //标题
    TextView name;
    //具体地址
    TextView address;
    final SearchTipAdapter searchTipAdapter;


    SearchTipHolder2(SearchTipAdapter searchTipAdapter, View view) {
        this.searchTipAdapter = searchTipAdapter;

        name = (TextView) view.findViewById(R.id.search_tip_name);
        address = (TextView) view.findViewById(R.id.search_tip_address);
        View tipView = view.findViewById(R.id.search_tip_view);
    }
}
