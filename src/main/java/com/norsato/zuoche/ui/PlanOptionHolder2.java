/*
 * Holds the text and icon views of one option row, looked up once at inflation and kept as the
 * row's tag, along with the owning adapter.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;

class PlanOptionHolder2 {

	ImageView icon;
	TextView optionText;
	final PlanListAdapter3 adapter;

	PlanOptionHolder2(PlanListAdapter3 adapter, View view) {
		this.adapter = adapter;
		this.optionText = (TextView) view.findViewById(R.id.planlist_view_option_tv);
		this.icon = (ImageView) view.findViewById(R.id.planlist_view_option_img);
	}
}
