/*
 * Callback given the row position, the swiped menu and the clicked item's index.
 */
package com.norsato.ui.myview.slidelist;

/**
 * SwipeMenuListView listener.
 */
public interface OnMenuItemClickListener {
	public void onMenuItemClick(int position, SwipeMenu menu, int index);
}
