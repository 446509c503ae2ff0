/*
 * Handles long presses on favourites list items by doing nothing and returning false, which leaves
 * the press unconsumed.
 */
package com.norsato.zuoche.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

class MineFavourLongClickListener implements OnItemLongClickListener {
	MineFavourLongClickListener(MineFavourActivity activity) {
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
