/*
 * Callback from a menu view when one of its items is clicked.
 */
package com.norsato.ui.myview.slidelist;

public interface OnMenuViewClickListener {
	public void onMenuViewClick(SwipeMenuView menuView, SwipeMenu menu, int index);
}
