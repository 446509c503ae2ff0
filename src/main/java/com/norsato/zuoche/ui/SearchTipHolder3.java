/*
 * Holds the name and address views of one station search row, looked up once per inflated row,
 * along with its adapter.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

/**
 * 补全联想提示查询结果<br/>
 */
class SearchTipHolder3 {

	final SearchStationAdapter adapter;
	TextView address;
	TextView name;

	SearchTipHolder3(SearchStationAdapter adapter, View view) {
		this.adapter = adapter;
		this.name = (TextView) view.findViewById(R.id.search_tip_name);
		this.address = (TextView) view.findViewById(R.id.search_tip_address);
		view.findViewById(R.id.search_tip_view);
	}
}
