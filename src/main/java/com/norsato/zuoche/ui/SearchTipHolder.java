/*
 * Caches the name and address text views of a search tip row for reuse by TipAdapter.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.TextView;

import com.norsato.R;

class SearchTipHolder {
	final TipAdapter tipAdapter;
	TextView name;
	TextView address;

	SearchTipHolder(TipAdapter adapter, View v) {
		super();
		this.tipAdapter = adapter;
		name = (TextView) v.findViewById(R.id.search_tip_name);
		address = (TextView) v.findViewById(R.id.search_tip_address);
	}
}
